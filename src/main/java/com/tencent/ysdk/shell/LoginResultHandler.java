/*
 * Forwards login results to the cloud-game host as game events, and only when UserLoginManager
 * reports a cloud environment. handleLoginResult drops null and non-cloud results. Every remaining
 * result goes through reportLoginCallback, which sends a login-request event and a report. Results
 * from QQ, WX or Phone with login type 0 also produce a YSDKLoginResultEvent. The instance is a
 * lazily created singleton.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * 登录结果处理
 */
public class LoginResultHandler {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static LoginResultHandler instance = null;

    private LoginResultHandler() {
        super();
    }

    public static LoginResultHandler getInstance() {
        if (instance == null) {
            synchronized (LoginResultHandler.class) {
                if (instance == null) {
                    instance = new LoginResultHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 获取平台名称
     */
    private String platformName(int platform) {
        if (platform == ePlatform.QQ.val()) {
            return "qq";
        } else if (platform == ePlatform.WX.val()) {
            return "wx";
        } else if (platform == ePlatform.Phone.val()) {
            return "phone";
        } else {
            return "known";
        }
    }

    /**
     * 上报登录结果
     */
    private void handleLoginResultInner(UserLoginRet loginRet) {
        // Results with a nonzero login type produce no result event.
        if (loginRet.getLoginType() != 0) {
            Logger2.debug("YSDK_CG_LOGIN", "handleLoginResultInner loginType= " + loginRet.getLoginType());
            return;
        }
        YSDKLoginResultEvent.Builder builder = new YSDKLoginResultEvent.Builder();
        // Success is derived from ret == 0, while flag, not ret, travels as errCode.
        builder.setLoginSucc(loginRet.ret == 0)
               .setGameOpenId(loginRet.open_id)
               .setLoginChannel(platformName(loginRet.platform))
               .setErrCode(loginRet.flag)
               .setErrMsg(loginRet.msg);
        GameEvent gameEvent = builder.build();
        UserLoginManager.getInstance().sendGameEvent(gameEvent.toJson());
    }

    public void handleLoginResult(UserLoginRet loginRet) {
        Logger2.debug("YSDK_CG_LOGIN", "handleLoginResult");
        if (loginRet == null) {
            Logger2.error("YSDK_CG_LOGIN", "loginRet is null");
            return;
        }
        if (!UserLoginManager.getInstance().isCloudEnv()) {
            Logger2.debug("YSDK_CG_LOGIN", "is not cloudEnv");
            return;
        }
        // Runs before the platform filter, so every cloud-environment result sends this event and
        // report.
        reportLoginCallback(loginRet);
        Logger2.debug("YSDK_CG_LOGIN", "platform= " + loginRet.platform);
        if (loginRet.platform == ePlatform.QQ.val() ||
                loginRet.platform == ePlatform.WX.val() ||
                loginRet.platform == ePlatform.Phone.val()) {
            handleLoginResultInner(loginRet);
        }
    }

    public void reportLoginCallback(UserLoginRet loginRet) {
        try {
            LoginRequestEvent.Builder builder = new LoginRequestEvent.Builder();
            builder.setOpenId(loginRet.open_id);
            GameEvent event = builder.build();
            UserLoginManager.getInstance().sendGameEvent(event.toJson());
            ReportHelper3.reportEventWithLogin("UserModuleLoginCallback", 0, "",
                    UserLoginManager.getInstance().getCloudLaunchInfo().toReportParams());
        } catch (Exception e) {
            // Any exception while building or sending is logged and swallowed, so
            // handleLoginResult still goes on to the platform check.
            Logger2.error("YSDK_CG_LOGIN", "reportLoginCallbackResult fail " + e.getMessage());
        }

    }
}
