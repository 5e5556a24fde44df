package com.tencent.ysdk.shell;

/**
 * Starts a phone login the way the phone's state allows (cloud one-click, carrier one-click or
 * SMS) and tells which way it took.
 */
public interface AuthStrategy {
    /**
     * The returned step's code is the login type reported for this phone login.
     */
    AuthStep loginByPhone(GameEventCallback callback);

    void dispatchLogin(LoginRequest request, GameEventCallback callback);

    /**
     * The way a phone login was started; its code is the login type reported.
     */
    class AuthStep {
        /**
         * Starts as "", so getLoginType gives "" until setCode is called.
         */
        private String code = "";

        public void setCode(String code) {
            this.code = code;
        }

        public String getLoginType() {
            return code;
        }
    }
}
