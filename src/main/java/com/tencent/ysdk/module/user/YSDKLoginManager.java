package com.tencent.ysdk.module.user;

import android.app.Activity;

import com.tencent.ysdk.framework.login.IYsdkInnerLoginController;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.shell.LoginDialog;
import com.tencent.ysdk.shell.LoginParams;
import com.tencent.ysdk.shell.Logger2;

/**
 * Shows the SDK's own login UI (LoginDialog with its QQ, WeChat and phone buttons) for
 * loginWithUi and hands it to the login controller, which hides, restarts or dismisses it as the
 * login goes on.
 */
public class YSDKLoginManager {
    /**
     * One manager and one LoginUi per process, so the controller always gets the same UI object.
     */
    private static final YSDKLoginManager instance = new YSDKLoginManager();

    private final LoginUi loginUi = new LoginUi();
    private Object uiConfig;

    public static YSDKLoginManager getInstance() {
        return instance;
    }

    public void configLoginUi(Object config) {
        uiConfig = config;
    }

    /**
     * Never null; the UI does nothing while no dialog is shown.
     */
    public IYSDKLoginUi getLoginUi() {
        return loginUi;
    }

    public void showLoginUi(YsdkLoginConfig config, Activity activity, IYsdkInnerLoginController controller) {
        // uiConfig is only logged; the dialog is built from LoginParams.ALL_PLATFORMS, not from
        // it.
        Logger2.debug("YSDK_LOGIN", "showLoginUi config=" + uiConfig);
        // Dismisses any dialog left from an earlier call, so only one login dialog exists at a
        // time.
        loginUi.dismissLoginUi();
        loginUi.dialog = new LoginDialog(activity, new LoginParams(LoginParams.ALL_PLATFORMS, true, null));
        // Attached before show, so the controller already holds the UI when the dialog appears.
        controller.attachLoginUi(loginUi);
        loginUi.dialog.show();
    }

    private static class LoginUi implements IYSDKLoginUi {
        private LoginDialog dialog;

        @Override
        public void restartLogin() {
            if (dialog != null) {
                // Makes the window's view visible again before showing, so a view hidden elsewhere
                // does not leave the shown dialog invisible.
                dialog.getWindow().getDecorView().setVisibility(android.view.View.VISIBLE);
                dialog.show();
            }
        }

        @Override
        public void hideLoginUi() {
            if (dialog != null) {
                dialog.hide();
            }
        }

        @Override
        public void dismissLoginUi() {
            if (dialog != null) {
                dialog.dismiss();
                // Cleared so hide and restart do nothing until showLoginUi builds a new dialog.
                dialog = null;
            }
        }

        @Override
        public void onActivityDestroy() {
            dismissLoginUi();
        }
    }
}
