/*
 * Drives phone-number login and reports each outcome to the registered UserListener on the main
 * thread. It starts the verification UI through a strategy, re-checks stored tokens for automatic
 * or manual login, and sends verify requests. cachedLoginRet mirrors the latest record in
 * PhoneLoginCache and is cleared on logout. Verify replies arrive in PhoneVerifyCallback, which
 * either lets the login model take over or saves the result and notifies the listener. Starts,
 * successes and failures are also reported to LoginReporter with a shared parameter set from
 * fillReportParams.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

public class PhoneUserModule extends BaseModule implements GuestModule, GameEventCallback, AntiAddictCallback {
    private PhoneUserLoginRet cachedLoginRet;
    private PhoneUserLoginRet pendingLoginRet;
    private UserListener userListener;
    private AuthStrategy authStrategy;
    /**
     * Used to post listener calls and token checks onto the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ApiHandler loginModel = new LoginModelImpl();

    /**
     * The login model calls back into this module. Because cachedLoginRet is still null here, the
     * initial value is always loaded from the store.
     */
    public PhoneUserModule() {
        this.loginModel.setCallback(this);
        this.cachedLoginRet = getCachedLoginRet();
        this.authStrategy = new PhoneLoginStrategy();
    }

    /**
     * Reads the store only while nothing is cached. A valid record returned from here is not kept
     * by this method; only the constructor, saveLoginRet and the expired case set the field.
     */
    private PhoneUserLoginRet getCachedLoginRet() {
        return this.cachedLoginRet == null ? loadLoginRetFromDb() : this.cachedLoginRet;
    }

    /**
     * Marks the latest stored user as valid (ret 0, flag 0). If its certificate has expired, it
     * instead returns and caches an error result with ret 1 and flag 104009.
     */
    private PhoneUserLoginRet loadLoginRetFromDb() {
        PhoneUserLoginRet loginRet = PhoneLoginCache.queryLatestUser();
        if (loginRet.isLoginCertificateExpired()) {
            Logger2.debug("YSDK_LOGIN", "getPhoneUserLoginRetFromDB phone certificate expire");
            PhoneUserLoginRet errRet = new PhoneUserLoginRet();
            errRet.ret = 1;
            errRet.flag = 104009;
            errRet.msg = "accessToken expired";
            this.cachedLoginRet = errRet;
            return errRet;
        }
        loginRet.ret = 0;
        loginRet.flag = 0;
        return loginRet;
    }

    /**
     * Writes the common report keys into params in place, overwriting any earlier values; a null
     * map is ignored. The user type, registration channel and error codes come from loginRet, so
     * callers with no result yet pass a fresh PhoneUserLoginRet.
     */
    private void fillReportParams(int entryType, String loginType, Map<String, String> params, PhoneUserLoginRet loginRet) {
        if (params == null) {
            return;
        }
        params.put("ticket", String.valueOf(entryType));
        params.put("isFirst", String.valueOf(loginRet.getUserType()));
        params.put("channel", YsdkCore.getInstance().getHostUrl());
        params.put("regChannel", loginRet.getRegChannel());
        params.put("offerid", YsdkCore.getInstance().getOfferId());
        params.put("loginType", loginType);
        params.put("loginPlatform", ePlatform.Phone.pfStr());
        params.put("loginErrorCode", String.valueOf(loginRet.flag));
        params.put("loginResponseErrorCode", String.valueOf(loginRet.errorCode));
        params.put("loginIsVisitor", AddictionTimeTracker.getInstance().isVisitor() ? "1" : "0");
        Logger2.debugLog("loginIsVisitor" + (!AddictionTimeTracker.getInstance().isVisitor() ? "0" : "1"));
    }

    /**
     * Runs on the main thread via postCheckAndUpdate. An invalid stored record ends the flow at
     * once with flag 3100. Otherwise the stored tokens and open id are sent for verification, and
     * the reply goes to PhoneVerifyCallback.
     */
    private void checkAndUpdateLoginInfoAsync(boolean isAutoLogin, int loginType) {
        Logger2.debug("YSDK.PhoneUserModule", "checkAndUpdateLoginInfoAsync");
        UserLoginRet loginRet = loadLoginRetFromDb();
        if (loginRet.ret != 0) {
            LoadingManager.getInstance().hideLoading();
            UserLoginRet loginRet2 = new PhoneUserLoginRet();
            loginRet2.ret = 1;
            loginRet2.setLoginType(convertLoginType(loginType));
            loginRet2.flag = 3100;
            loginRet2.msg = "phone local token invalid";
            notifyLoginResult(loginRet2);
            return;
        }
        PhoneVerifyLoginRequest.PhoneVerifyLoginRequestBuilder builder = new PhoneVerifyLoginRequest.PhoneVerifyLoginRequestBuilder().setAccessToken(loginRet.getAccessToken()).setRefreshToken(loginRet.getRefreshToken()).setOpenId(loginRet.open_id).setConfig(PhoneAppConfig.getInstance().getConfig()).setEntryType(loginType).setLoginType(convertLoginType(loginType));
        PhoneVerifyLoginRequest request;
        // Auto login uses build() with expand info 2; a manual start uses buildTokenCheck() with
        // expand info 3.
        if (isAutoLogin) {
            builder.setExpandInfo("2");
            request = builder.build();
        } else {
            builder.setExpandInfo("3");
            request = builder.buildTokenCheck();
        }
        request.registerCallback(new PhoneVerifyCallback());
    }

    /**
     * Entry types 1 and 2 map to themselves; every other value maps to 0.
     */
    private int convertLoginType(int loginType) {
        switch (loginType) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    private void postCheckAndUpdate(final boolean isAutoLogin, final int loginType) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PhoneUserModule.this.checkAndUpdateLoginInfoAsync(isAutoLogin, loginType);
            }
        });
    }

    /**
     * Calls the listener directly when already on the main thread and posts the call otherwise. A
     * posted call reads the listener when it runs, so a listener set in between receives it; with
     * no listener the result is dropped.
     */
    private void notifyLoginResult(final UserLoginRet loginRet) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (this.userListener != null) {
                this.userListener.OnLoginNotify(loginRet);
                return;
            }
            return;
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (PhoneUserModule.this.userListener != null) {
                    PhoneUserModule.this.userListener.OnLoginNotify(loginRet);
                }
            }
        });
    }

    /**
     * Reports a failure with flag 9002 and login type 9, then a login event with type 10; no
     * listener is notified.
     */
    @Override
    public void onDestroy() {
        PhoneUserLoginRet errLoginRet = new PhoneUserLoginRet();
        errLoginRet.flag = 9002;
        errLoginRet.ret = -1;
        Map<String, String> params = new HashMap<>();
        fillReportParams(0, "9", params, errLoginRet);
        LoginReporter.reportLoginResult(-1, "phone captcha verify fail", ePlatform.Phone.val(), "", params);
        LoginReporter.reportLoginEvent(0, "10", ePlatform.Phone);
    }

    /**
     * Treated as a user cancel and passed on with ret 1 and flag 9001.
     */
    @Override
    public void onPause() {
        Logger2.debug("YSDK.PhoneUserModule", "onVerifyPhoneCancel");
        onResult(1, 9001, "login cancel");
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Clears both the in-memory record and the stored user, so the next getLoginRetCopy reads the
     * store again.
     */
    @Override
    public void onLogout() {
        Logger2.debug("YSDK.PhoneUserModule", "Phone OK-logout");
        this.cachedLoginRet = null;
        PhoneLoginCache.clearUserLogin();
    }

    @Override
    public Object getPlatformUser() {
        return null;
    }

    @Override
    public UserLoginRet getLoginRet() {
        return null;
    }

    /**
     * Attaches a verify callback only when the host is a PhoneVerifyLoginRequest; other hosts are
     * ignored.
     */
    @Override
    public void onEvent(CallbackHost host) {
        Logger2.debug("YSDK.PhoneUserModule", "onVerifyPhoneSucc");
        if (host instanceof PhoneVerifyLoginRequest) {
            Logger2.debug("YSDK.PhoneUserModule", "onVerifyPhoneSucc PhoneVerifyLoginRequest");
            host.registerCallback(new PhoneVerifyCallback());
        }
    }

    @Override
    public void onClose() {
        Logger2.debug("YSDK.PhoneUserModule", "onVerifyPhoneClose");
        onResult(1, 9005, "login ui close");
    }

    /**
     * Sends the UI result back as a verified request that carries its tokens, login type and
     * expand info; the reply reaches PhoneVerifyCallback.
     */
    @Override
    public void onComplete(PhoneUserLoginRet loginRet) {
        LoginReporter.reportLoginEvent(0, loginRet.getExpandInfo(), ePlatform.Phone);
        new PhoneVerifyLoginRequest.PhoneVerifyLoginRequestBuilder().setOpenId(loginRet.open_id).setAccessToken(loginRet.getAccessToken()).setRefreshToken(loginRet.getRefreshToken()).setLoginType(loginRet.getLoginType()).setVerified(true).setExpandInfo(loginRet.getExpandInfo()).build().registerCallback(new PhoneVerifyCallback());
    }

    @Override
    public void onReset() {
        onResult(1, 9004, "oauth login back");
    }

    /**
     * Shared failure path for cancel, close and back. It shows a toast only for retryable errors,
     * notifies the listener, then reports the failure with login type 10.
     */
    @Override
    public void onResult(int ret, int flag, String msg) {
        Logger2.debug("YSDK.PhoneUserModule", "onVerifyPhoneFail ret= " + ret + " ,flag= " + flag + " ,msg= " + msg);
        LoginError loginError = LoginError.fromCode(flag);
        if (loginError.isRetryable()) {
            ToastHelper.show(loginError.formatMessage(flag));
        }
        PhoneUserLoginRet errLoginRet = new PhoneUserLoginRet();
        errLoginRet.ret = ret;
        errLoginRet.flag = flag;
        errLoginRet.msg = msg;
        notifyLoginResult(errLoginRet);
        Map<String, String> params = new HashMap<>();
        fillReportParams(0, "10", params, errLoginRet);
        LoginReporter.reportLoginResult(-1, "phone captcha verify fail", ePlatform.Phone.val(), "", params);
    }

    @Override
    public void onReset2() {
    }

    @Override
    public void setUserListener(UserListener listener) {
        this.userListener = listener;
    }

    @Override
    public void setRelationListener(UserRelationListener listener) {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onLogoutNotify(UserLoginRet loginRet) {
    }

    @Override
    public WakeupRet parseWakeupRet(Intent intent) {
        return null;
    }

    /**
     * Reports the start using the login type from the step that the strategy returned.
     */
    @Override
    public void startLoginFlow() {
        Logger2.debug("YSDK.Phone", "userModule login");
        LoadingManager.getInstance().release();
        AuthStrategy.AuthStep step = this.authStrategy.loginByPhone(this);
        Map<String, String> params = new HashMap<>();
        fillReportParams(0, step.getLoginType(), params, new PhoneUserLoginRet());
        LoginReporter.reportLoginStart(0, step.getLoginType(), params, ePlatform.Phone);
    }

    /**
     * Auto login uses entry type 2 and report type 3; manual login uses 1 and 2. The check is
     * posted, so when this runs on the main thread the start report goes out before the check
     * begins.
     */
    @Override
    public void startPhoneLogin(boolean isAutoLogin) {
        int loginType;
        String reportLoginType;
        if (isAutoLogin) {
            loginType = 2;
            reportLoginType = "3";
        } else {
            loginType = 1;
            reportLoginType = "2";
        }
        postCheckAndUpdate(isAutoLogin, loginType);
        HashMap<String, String> params = new HashMap<>();
        fillReportParams(loginType, reportLoginType, params, new PhoneUserLoginRet());
        LoginReporter.reportLoginStart(0, reportLoginType, params, ePlatform.Phone);
    }

    /**
     * Builds a new result and fills it from the cached or stored record through copy.
     */
    @Override
    public UserLoginRet getLoginRetCopy() {
        PhoneUserLoginRet record = getCachedLoginRet();
        UserLoginRet loginRet = new PhoneUserLoginRet();
        loginRet.copy(record);
        return loginRet;
    }

    /**
     * Hides the loading indicator and passes the model's error result straight to the listener,
     * without reporting it.
     */
    @Override
    public void onError(PhoneUserLoginRet loginRet) {
        LoadingManager.getInstance().hideLoading();
        notifyLoginResult(loginRet);
    }

    /**
     * Handles verify replies from both the UI path and the stored-token path.
     */
    private class PhoneVerifyCallback implements CallbackHost.Callback {
        private PhoneVerifyCallback() {
        }

        public void onVerifyResult(PhoneVerifyLoginRequest.PhoneVerifyResultInfo info, PhoneLoginResponse result) {
            Logger2.debug("YSDK.PhoneUserModule", "onVerifyPhoneSucc ret= " + result.ret + " ,flag= " + result.flag + " , msg= " + result.msg);
            PhoneUserLoginRet loginRet = result.getLoginRet();
            // On success the login model is asked first. If handleResponse returns true, the model
            // takes over and only a 9003 result is reported here. Otherwise the result is saved
            // and kept as pending, and the listener gets a plain UserLoginRet filled from it.
            if (result.ret == 0) {
                if (PhoneUserModule.this.loginModel.handleResponse(loginRet, result.getJudgeLoginData(), result.getVisitorLoginData(), info.getValue(), result.getRequestToken())) {
                    HashMap<String, String> params = new HashMap<>();
                    PhoneUserModule.this.fillReportParams(result.getPlatformCode(), result.getRequestToken(), params, loginRet);
                    LoginReporter.reportLoginResult(9003, "", ePlatform.Phone.val(), loginRet.open_id, params);
                    LoadingManager.getInstance().hideLoading();
                    return;
                }
                PhoneUserModule.this.saveLoginRet(loginRet);
                PhoneUserModule.this.pendingLoginRet = loginRet;
                LoadingManager.getInstance().hideLoading();
                UserLoginRet notifyLoginRet = new UserLoginRet();
                notifyLoginRet.copy(loginRet);
                PhoneUserModule.this.notifyLoginResult(notifyLoginRet);
                HashMap<String, String> params2 = new HashMap<>();
                PhoneUserModule.this.fillReportParams(result.getPlatformCode(), result.getRequestToken(), params2, loginRet);
                LoginReporter.reportLoginSuccess(0, "", ePlatform.Phone.val(), loginRet.open_id, params2);
                return;
            }
            // On failure the result is still written to the store, but cachedLoginRet is left
            // unchanged. The report replaces the error code with the response flag and adds the
            // response message.
            LoadingManager.getInstance().hideLoading();
            PhoneLoginCache.saveUser(loginRet);
            UserLoginRet notifyLoginRet2 = new UserLoginRet();
            notifyLoginRet2.copy(loginRet);
            PhoneUserModule.this.notifyLoginResult(notifyLoginRet2);
            Map<String, String> params3 = new HashMap<>();
            PhoneUserModule.this.fillReportParams(result.getPlatformCode(), result.getRequestToken(), params3, loginRet);
            params3.put("loginErrorCode", String.valueOf(result.flag));
            params3.put("loginErrorMsg", result.msg);
            LoginReporter.reportLoginResult(-1, "", ePlatform.Phone.val(), loginRet.open_id, params3);
        }

        /**
         * Every result for this callback is cast to PhoneLoginResponse before handling.
         */
        @Override
        public void onResult(PhoneVerifyLoginRequest.PhoneVerifyResultInfo info, Object result) {
            onVerifyResult(info, (PhoneLoginResponse) result);
        }
    }

    /**
     * Keeps the in-memory record and the store in step.
     */
    private void saveLoginRet(PhoneUserLoginRet loginRet) {
        this.cachedLoginRet = loginRet;
        PhoneLoginCache.saveUser(loginRet);
    }

    /**
     * Called after anti-addiction handling. The result is marked as carrying instructions, saved,
     * and passed to the listener as it is.
     */
    @Override
    public void onResult(PhoneUserLoginRet loginRet, AntiAddictRet ret) {
        loginRet.hasAddictInstructions = true;
        saveLoginRet(loginRet);
        notifyLoginResult(loginRet);
    }
}
