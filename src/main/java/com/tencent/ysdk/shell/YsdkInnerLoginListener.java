/*
 * Receives login notifications and turns each result into a call on the login callback, a change
 * to the login UI through the controller, or both. Null and failed results are sorted by flag,
 * login type and platform, and most branches return once they match. A success starts
 * anti-addiction game time and then hands the result and the controller to the callback. The
 * config only decides whether failure toasts appear.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkInnerLoginController;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.floatingwindow.PrivacyWarningDialog;

/**
 * 处理登录过程中的回调事件，并转发给登录回调与登录界面控制器
 */
public class YsdkInnerLoginListener implements CombinedLoginListener {
    private IYsdkInnerLoginController loginController;
    private IYsdkLoginCallback loginCallback;
    /**
     * May be null; in that case failure toasts stay enabled.
     */
    private YsdkLoginConfig loginConfig;

    public YsdkInnerLoginListener(YsdkLoginConfig loginConfig, IYsdkLoginCallback loginCallback, IYsdkInnerLoginController loginController) {
        this.loginConfig = loginConfig;
        this.loginCallback = loginCallback;
        this.loginController = loginController;
    }

    /**
     * No toast is shown when the config turns it off, for login types 1 and 2, or for flag 3100.
     * Flags 1001 and 2002 show the cancel text and all others show the generic error, followed by
     * the flag in full-width brackets; flag 1001 gives 取消授权（1001）.
     */
    private void showLoginFailToast(UserLoginRet loginRet) {
        Logger2.debug("YSDK.YsdkInnerLoginListener", "showLoginFailOrCancelToastIfNeed loginType= " + loginRet.getLoginType() + " , flag= " + loginRet.flag);
        // 配置关闭失败提示时不弹
        boolean disableFailToast = loginConfig != null && !loginConfig.isShowLoginFailToast();
        if (disableFailToast) {
            return;
        }
        if (loginRet.getLoginType() == 2
                || loginRet.getLoginType() == 1
        ) {
            return;
        }
        if (loginRet.flag == 3100) {
            return;
        }

        String showMsg = "登录错误，请稍后重试";
        if (loginRet.flag == 1001
                || loginRet.flag == 2002) {
            showMsg = "取消授权";
        }
        ToastHelper.show(showMsg + "（" + loginRet.flag + "）");
    }

    /**
     * 登录结果回调，成功与各类失败事件都经由此处分发
     *
     * @param ret 登录返回信息
     */
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        Logger2.debug("YSDK.YsdkInnerLoginListener", "OnLoginNotify begin");
        if (loginCallback == null) {
            Logger2.debug("YSDK.YsdkInnerLoginListener", "OnLoginNotify but ysdkLoginCallback is null");
            return;
        }
        // A null result is turned into a failure with ret -1 and flag 3100, so onYsdkLoginFail
        // always receives a non-null object.
        if (ret == null) {
            Logger2.debug("YSDK.YsdkInnerLoginListener", "OnLoginNotify but ret is null");
            UserLoginRet loginRet = new UserLoginRet();
            loginRet.ret = -1;
            loginRet.flag = 3100;
            loginRet.msg = "loginRet is null";
            loginCallback.onYsdkLoginFail(loginRet);
            return;
        }

        // The failure checks run in this order: 3100 with an empty openId, login type 2 as a
        // kick-out, 10002 as a UI close, 3101, the phone platform, and 3103. Any other failure
        // goes to onYsdkLoginFail, so reordering the checks changes which callback fires.
        if (ret.ret != 0) {
            Logger2.debug("YSDK.YsdkInnerLoginListener", "OnLoginNotify flag= " + ret.flag);
            // Token 校验失败且没有openId时直接弹登录
            if (ret.flag == 3100 &&
                    TextUtils.isEmpty(ret.open_id)) {
                Logger2.debug("YSDK.YsdkInnerLoginListener", "show login ui when token invalid");
                loginController.showLoginUi();
                return;
            }

            if (ret.getLoginType() == 2) {
                loginCallback.onYsdkLoginKickOut(ret);
                return;
            }
            if (ret.flag == 10002) {
                loginCallback.onYsdkLoginUiClose(ret);
                return;
            }
            // 先弹出提示弹窗，关闭后再显示登录UI
            if (ret.flag == 3101) {
                // 优先使用登录Activity，不可用时使用当前Activity
                Activity target = YsdkCore.getInstance().getLoginActivity();
                if (target == null || target.isFinishing()) {
                    target = YsdkCore.getInstance().getCurrentActivity();
                }
                // Loading is hidden before the dialog appears, and the login UI only comes back
                // through the dismiss listener.
                LoadingManager.getInstance().hideLoading();
                PrivacyWarningDialog dialog = new PrivacyWarningDialog(target);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        loginController.showLoginUi();
                    }
                });
                // If showSafely returns false, the same result falls through to the phone-platform
                // and generic failure handling below.
                if (DialogUtils.showSafely(dialog)) {
                    return;
                }
            }
            // On the phone platform, flags 9004, 9005 and 9001 reopen the login UI, and other
            // flags reopen it only for login type 1. onYsdkLoginFail is not called in this branch.
            if (ret.platform == ePlatform.Phone.val()) {
                Logger2.debug("YSDK.YsdkInnerLoginListener", "flag= " + ret.flag + " ,loginType= " + ret.getLoginType());
                if (ret.flag == 9004) {
                    loginController.showLoginUi();
                } else if (ret.flag == 9005 || ret.flag == 9001) {
                    loginController.showLoginUi();
                } else {
                    if (ret.getLoginType() == 1) {
                        loginController.showLoginUi();
                    }
                }
                return;
            } else if (ret.flag == 3103) {
                LoadingManager.getInstance().hideLoading();
                loginController.hideLoginUi();
                return;
            }
            // 回调给用户失败信息，根据返回值决定是否重新显示登录界面
            boolean dismiss = loginCallback.onYsdkLoginFail(ret);
            if (!dismiss) {
                loginController.showLoginUi();
            } else {
                loginController.dismissLoginUi();
            }
            showLoginFailToast(ret);
            return;
        }

        // A successful result with login type 2 ends here without any callback.
        if (ret.getLoginType() == 2) {
            return;
        }

        // 有健康提示信息时隐藏登录界面，否则直接走登录成功流程
        if (ret.hasAddictInstructions) {
            loginController.hideLoginUi();
            return;
        }
        // Anti-addiction game start is signalled before the success callback runs.
        YSDKApi.setAntiAddictGameStart();
        loginCallback.onYsdkLoginSuccess(ret, loginController);

        Logger2.debug("YSDK.YsdkInnerLoginListener", "OnLoginNotify " + ret.toString());
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        // toString is called on the argument, so a null argument throws here and in the two limit
        // handlers below.
        Logger2.debug("YSDK.YsdkInnerLoginListener", "OnWakeupNotify " + ret.toString());
    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet dateLimitRet) {
        Logger2.debug("YSDK.YsdkInnerLoginListener", "onLoginLimitNotify " + dateLimitRet.toString());
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet timeinfoRet) {
        Logger2.debug("YSDK.YsdkInnerLoginListener", "onTimeLimitNotify " + timeinfoRet.toString());
    }
}
