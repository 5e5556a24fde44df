/*
 * Chooses and starts one of three LoginStrategy implementations for phone login. Each strategy
 * gets a LoginListenerWrapper that forwards its callbacks to the game's GameEventCallback.
 * loginByPhone picks a strategy from the PhoneChecker2 phone state and returns an AuthStep whose
 * code records the branch taken. dispatchLogin picks by request type. The wrapper's onStatus(0)
 * restarts defaultStrategy, so any strategy can hand over to it.
 */
package com.tencent.ysdk.shell;

public class PhoneLoginStrategy implements AuthStrategy {
    private final LoginStrategy pluginStrategy = new PhoneLogin();
    private final LoginStrategy defaultStrategy = new LoginInvoker();
    private final LoginStrategy cgStrategy = new CgPhoneOauthLoginStrategy();

    public PhoneLoginStrategy() {
    }

    /**
     * State enabled gives code "11" and cgStrategy; state enabling gives "9" and pluginStrategy;
     * any other state gives "10" and defaultStrategy. If start throws, the error is only logged
     * and the step is still returned with its code.
     */
    public AuthStep loginByPhone(GameEventCallback callback) {
        int phoneState = PhoneChecker2.getInstance().pickPhoneState();
        Logger2.info("YSDK.PhoneLoginStrategyImpl", "quickPickPhoneState " + phoneState);
        AuthStep step = new AuthStep();

        try {
            LoginStrategy strategy;
            LoginStrategy.Listener listener;
            if (PhoneChecker2.getInstance().isApStateEnabled(phoneState)) {
                step.setCode("11");
                strategy = this.cgStrategy;
                listener = new LoginListenerWrapper(callback);
                strategy.start(listener);
                return step;
            }

            if (PhoneChecker2.getInstance().isApStateEnabling(phoneState)) {
                step.setCode("9");
                strategy = this.pluginStrategy;
                listener = new LoginListenerWrapper(callback);
            } else {
                step.setCode("10");
                strategy = this.defaultStrategy;
                listener = new LoginListenerWrapper(callback);
            }

            strategy.start(listener);
        } catch (Exception e) {
            Logger2.error("YSDK.PhoneLoginStrategyImpl", "phone login fail " + e.getMessage());
        }

        return step;
    }

    /**
     * A null request is ignored. Type 0 starts pluginStrategy, type 1 starts defaultStrategy, and
     * other types start nothing.
     */
    public void dispatchLogin(LoginRequest request, GameEventCallback callback) {
        if (request == null) {
            return;
        }

        int type = request.getType();
        LoginStrategy strategy;
        LoginStrategy.Listener listener;

        switch(type) {
            case 0:
                strategy = this.pluginStrategy;
                listener = new LoginListenerWrapper(callback);
                strategy.start(request, listener);
                return;
            case 1:
                strategy = this.defaultStrategy;
                listener = new LoginListenerWrapper(callback);
                strategy.start(request, listener);
            default:
                return;
        }
    }

    private class LoginListenerWrapper implements LoginStrategy.Listener {
        private GameEventCallback listener;

        public LoginListenerWrapper(GameEventCallback callback) {
            this.listener = callback;
        }

        /**
         * Status 0 starts defaultStrategy with this same wrapper and then tells the game callback
         * to destroy. Other statuses are ignored.
         */
        public void onStatus(int status) {
            if (status == 0) {
                PhoneLoginStrategy.this.defaultStrategy.start(this);
                this.listener.onDestroy();
            }

        }

        /**
         * This and each forwarding method below do nothing when the game callback is null.
         */
        public void onResult(int code, int flag, String msg) {
            if (this.listener != null) {
                this.listener.onResult(code, flag, msg);
            }

        }

        public void onEvent(CallbackHost data) {
            if (this.listener != null) {
                this.listener.onEvent(data);
            }

        }

        public void onClose() {
            if (this.listener != null) {
                this.listener.onClose();
            }

        }

        public void onReset() {
            if (this.listener != null) {
                this.listener.onReset();
            }

        }

        public void onDestroy() {
            if (this.listener != null) {
                this.listener.onDestroy();
            }

        }

        public void onPause() {
            if (this.listener != null) {
                this.listener.onPause();
            }

        }
    }
}
