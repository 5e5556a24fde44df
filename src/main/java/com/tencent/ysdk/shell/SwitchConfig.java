package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.framework.YSDKInitProvider;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's switches and settings: the host's assets/ysdkconf.ini (a Properties file, read as
 * YsdkCore.readConfigFromFile reads it), with the cloud values SdkConfig saved taking over.
 * A missing key, or one holding only spaces, gives the caller's default.
 */
public class SwitchConfig {
    static final String CONFIG_FILE = "ysdkconf.ini";
    /** Optional file of the test environment; its keys take over the main file's. */
    static final String TEST_CONFIG_FILE = "ysdkconf_test.ini";

    private static final Properties properties = new Properties();
    private static volatile boolean loaded;

    /** (Re)reads assets/ysdkconf.ini. */
    public static synchronized void load() {
        Context ctx = YSDKInitProvider.getApplicationContext();
        if (ctx == null) {
            Logger2.error("YSDK", "SwitchConfig load: context is null");
            return;
        }
        // Clearing drops the keys loadTestConfig added, so the test file must be read again after
        // each load.
        properties.clear();
        readAsset(ctx, CONFIG_FILE);
        // loaded stays false when the context was missing, so getString retries load on every call
        // until a context exists.
        loaded = true;
    }

    /**
     * Adds the test file's keys over the main file's. Call it after load, which would clear them.
     * An absent file is only logged.
     */
    public static synchronized void loadTestConfig() {
        Context ctx = YSDKInitProvider.getApplicationContext();
        if (ctx != null && readAsset(ctx, TEST_CONFIG_FILE)) {
            Logger2.debug("YSDK", "SwitchConfig test config loaded");
        }
    }

    private static boolean readAsset(Context ctx, String name) {
        InputStream is = null;
        try {
            is = ctx.getAssets().open(name);
            properties.load(is);
            return true;
        } catch (Exception e) {
            Logger2.debug("YSDK", "SwitchConfig no " + name + ": " + e.getMessage());
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static String getString(String key, String defaultValue) {
        if (!loaded) {
            load();
        }
        // A "ysdk.<KEY>" system property takes over (the stand-in server sets ysdk.YSDK_URL to
        // its run-time port).
        String value = System.getProperty("ysdk." + key);
        // Lookup order: system property, then cloud switch, then the ini files.
        if (value == null) {
            value = SdkConfig.getInstance().getSwitch(key);
        }
        if (value == null) {
            value = properties.getProperty(key);
        }
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        return value.trim();
    }

    public static int getInt(String key, int defaultValue) {
        try {
            // The value is already trimmed, so " 12 " gives 12. "12a" or a number too large for an
            // int gives the default.
            return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** "true"/"1" and "false"/"0" (any case); anything else gives the default. */
    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        // Compared after trimming; "yes" or "2" give the default.
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return defaultValue;
    }

    public static boolean getSwitch(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }
}
