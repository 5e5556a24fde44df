package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * What the phone login sends to identify the game and the device: the game's app id and the
 * device id (the stat key, of type 1) the captcha, SMS and verify requests carry.
 */
public class PhoneAppConfig {
    private static final PhoneAppConfig instance = new PhoneAppConfig();

    public static PhoneAppConfig getInstance() {
        return instance;
    }

    /**
     * Returns this same singleton. It holds no state of its own; each value is read from YsdkCore
     * or StatHelper at call time.
     */
    public PhoneAppConfig getConfig() {
        return this;
    }

    public String getAppId() {
        return YsdkCore.getInstance().getQqAppId();
    }

    public String getDeviceId() {
        return StatHelper.getInstance().getStatKey();
    }

    /**
     * Always 1, the type that goes with the stat key.
     */
    public int getDeviceIdType() {
        return 1;
    }
}
