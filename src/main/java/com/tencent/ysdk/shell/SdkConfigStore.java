package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.framework.YSDKInitProvider;

import org.json.JSONObject;

/**
 * Saves what the cloud config pull returns: the sdk_conf switches (a JSON object of key to
 * value, handed to SdkConfig) and the user they were fetched for.
 */
public class SdkConfigStore {
    private static volatile SdkConfigStore instance;

    private SdkConfigStore() {
    }

    public static SdkConfigStore getInstance() {
        if (instance == null) {
            synchronized (SdkConfigStore.class) {
                if (instance == null) {
                    instance = new SdkConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * Text that does not parse as a JSON object is logged and dropped; the switches already held
     * stay as they were.
     */
    public void saveConfig(String sdkConf) {
        try {
            SdkConfig.getInstance().updateSwitch(new JSONObject(sdkConf));
        } catch (Exception e) {
            Logger2.error("YSDK Settings", "saveConfig bad sdk_conf: " + e.getMessage());
        }
    }

    /**
     * Without an application context nothing is stored. apply() changes the in-memory values at
     * once and writes to disk in the background.
     */
    public void saveLoginInfo(int platform, String openId) {
        Context ctx = YSDKInitProvider.getApplicationContext();
        if (ctx == null) {
            return;
        }
        ctx.getSharedPreferences("ysdk_config_user", Context.MODE_PRIVATE).edit()
                .putInt("config_platform", platform).putString("config_open_id", openId).apply();
    }
}
