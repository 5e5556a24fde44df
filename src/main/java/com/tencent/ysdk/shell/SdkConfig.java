package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.framework.YSDKInitProvider;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The cloud's switch values (from the switch rules and the config pull), kept in the
 * "ysdk_switch_config" preferences so they last across starts. SwitchConfig reads them before
 * the host's ini file.
 */
public class SdkConfig {
    static final String PREFS_NAME = "ysdk_switch_config";
    private static volatile SdkConfig instance;

    private SdkConfig() {
    }

    /**
     * Double-checked locking. The volatile field makes sure other threads see a fully built
     * instance.
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        Context ctx = YSDKInitProvider.getApplicationContext();
        // Before the init provider has a context, there is nowhere to store. Reads then give null
        // and updates are dropped.
        return ctx == null ? null : ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Each name of the item is a switch key, its value the switch value. */
    public void updateSwitch(JSONObject switchItem) {
        SharedPreferences sp = prefs();
        if (sp == null || switchItem == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        Iterator<String> keys = switchItem.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every value is stored as a string, whatever its JSON type. Stored keys missing from
            // this item keep their old value.
            editor.putString(key, switchItem.optString(key));
            Logger2.debug("YSDK", "cloud switch " + key + "=" + switchItem.optString(key));
        }
        // apply writes to disk in the background; the new values can be read at once.
        editor.apply();
    }

    /** The cloud value of the key, or null when the cloud gave none. */
    public String getSwitch(String key) {
        SharedPreferences sp = prefs();
        return sp == null ? null : sp.getString(key, null);
    }

    /** Whether the cloud leaves self-update on (YSDK_SELFUPDATE_SWITCH, on by default). */
    public boolean isEnabled() {
        // Goes through SwitchConfig, so the stored cloud value is read before the ini file, and
        // true is used when neither has the key.
        return SwitchConfig.getBoolean("YSDK_SELFUPDATE_SWITCH", true);
    }
}
