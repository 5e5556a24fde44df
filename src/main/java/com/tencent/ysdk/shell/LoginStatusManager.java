/*
 * Keeps a single observer registered with UserApi from the moment the instance is first created. A
 * successful login notification then triggers a cloud settings pull followed by a hot update
 * switch check, both given status 1.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

public class LoginStatusManager {

    private static volatile LoginStatusManager instance;

    private LoginStatusManager() {
        UserApi.addInnerListener(new LoginObserver());
    }

    public static LoginStatusManager getInstance() {
        if (instance == null) {
            synchronized (LoginStatusManager.class) {
                if (instance == null) {
                    instance = new LoginStatusManager();
                }
            }
        }
        return instance;
    }

    public void dispatchLoginState(int status) {
        CloudSettings.getInstance().pullCloudSettings(status);
        HotUpdateManager.getInstance().checkHotUpdateSwitch(status);
    }

    private class LoginObserver implements LoginNotifyListener {

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            // Both ret and flag must be 0; any other notification is ignored.
            if (ret.ret != 0 || ret.flag != 0) {
                return;
            }

            dispatchLoginState(1);
        }
    }


}
