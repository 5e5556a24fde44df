/*
 * Turns on sandbox mode from a login map: the packageName value becomes the pay key, isLogin sets
 * debug mode, and icon auto-login is switched off.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import java.util.Map;

public class LoginInfoApplier {

    /**
     * @function 初始化沙箱配置
     */
    public static void applyLoginInfo(Map map) {

        String authorizationKey = (String) map.get("packageName");

        // A missing or empty packageName leaves every sandbox setting unchanged.
        if (TextUtils.isEmpty(authorizationKey)) {
            return;
        }

        SandboxConfig.enableSandbox();

        SandboxConfig.setPayKey(authorizationKey);

        // Precondition: isLogin must be present as a Boolean, since the cast unboxes it.
        boolean isLogin = (boolean) map.get("isLogin");

        SandboxConfig.setDebugMode(isLogin);

        IconConfig.getInstance().setAutoLogin(false);

    }

}
