/*
 * Connects the inner login flow to an optional login UI and to event reporting. Every UI call is
 * skipped while no UI is attached, so these methods can run before attachLoginUi or after it is
 * given null. A game login success dismisses the UI and reports a success event. A failure reports
 * a fail event with its code and message, after either restarting the UI login or, when asked,
 * dismissing it. Both reports take the platform and open id from the current login record.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.framework.login.IYsdkInnerLoginController;
import com.tencent.ysdk.module.user.IYSDKLoginUi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

public class YsdkInnerLoginControllerImpl implements IYsdkInnerLoginController {
    /**
     * Null until attachLoginUi is called; it can later be replaced or set back to null.
     */
    private IYSDKLoginUi loginUi;

    public YsdkInnerLoginControllerImpl() {
    }

    @Override
    public void attachLoginUi(IYSDKLoginUi loginUi) {
        Logger2.debug("YSDK.YsdkInnerLoginControllerImpl", "attachLoginUi loginUi == null " + (loginUi == null));
        this.loginUi = loginUi;
    }

    @Override
    public void dismissLoginUi() {
        Logger2.debug("YSDK.YsdkInnerLoginControllerImpl", "dismissLoginUi");
        if (this.loginUi != null) {
            this.loginUi.dismissLoginUi();
        }
    }

    @Override
    public void hideLoading() {
        Logger2.debug("YSDK.YsdkInnerLoginControllerImpl", "hideLoading");
        // Loading goes through the shared LoadingManager, not the attached UI, so it works when no
        // UI is attached.
        LoadingManager.getInstance().hideLoading();
    }

    @Override
    public void hideLoginUi() {
        Logger2.debug("YSDK.YsdkInnerLoginControllerImpl", "hideLoginUi");
        if (this.loginUi != null) {
            this.loginUi.hideLoginUi();
        }

    }

    /**
     * The two-argument form restarts the UI login so the user can try again.
     */
    @Override
    public void onGameLoginFail(String errorCode, String errorMsg) {
        if (this.loginUi != null) {
            this.loginUi.restartLogin();
        }

        reportGameLoginFail(errorCode, errorMsg);
    }

    @Override
    public void onGameLoginFail(String errorCode, String errorMsg, boolean reportException) {
        // The three-argument form dismisses the UI only when reportException is true and otherwise
        // leaves it alone; the failure is reported in both cases.
        if (reportException && this.loginUi != null) {
            this.loginUi.dismissLoginUi();
        }

        reportGameLoginFail(errorCode, errorMsg);
    }

    @Override
    public void onGameLoginSuccess() {
        Logger2.debug("YSDK.YsdkInnerLoginControllerImpl", "onGameLoginSuccess " + (this.loginUi == null));
        if (this.loginUi != null) {
            this.loginUi.dismissLoginUi();
        }

        // A new record is filled from UserApi, so the report carries the login data held at this
        // moment.
        UserLoginRet loginRet = new UserLoginRet();
        UserApi.getInstance().fillLoginRecord(loginRet);
        // A null map means the success event carries no extra fields.
        Map<String, Object> datas = null;
        EventReporter2.reportEventWithTarget("YSDK_Game_Login_Success", 0, "game login success", loginRet.platform,
                loginRet.open_id, datas, System.currentTimeMillis(), true, ReportType.Default, "");
    }

    @Override
    public void showLoginUi() {
        if (this.loginUi != null) {
            this.loginUi.restartLogin();
        }

    }

    /**
     * A null or empty code or message becomes "", so the event always has both keys.
     */
    private void reportGameLoginFail(String errorCode, String errorMsg) {
        String errCode = "";
        String errMsg = "";
        if (!TextUtils.isEmpty(errorCode)) {
            errCode = errorCode;
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            errMsg = errorMsg;
        }

        Map<String, Object> datas = new HashMap();
        datas.put("gameLoginErrorCode", errCode);
        datas.put("gameLoginErrorMsg", errMsg);
        UserLoginRet loginRet = new UserLoginRet();
        UserApi.getInstance().fillLoginRecord(loginRet);
        // Failure is reported at level 10003, while success uses level 0.
        EventReporter2.reportEventWithTarget("YSDK_Game_Login_Fail", 10003, "game login fail", loginRet.platform,
                loginRet.open_id, datas, System.currentTimeMillis(), true, ReportType.Default, "");
    }
}
