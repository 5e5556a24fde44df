/*
 * Static helpers that read and write SharedPreferences, treating a null preference object, an
 * empty key or a null editor as a no-op or a default.
 */
package com.tencent.ysdk.shell;

import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 公用的SharedPreference工具类
 */
public class PreferenceUtils {

    /**
     * A null or empty key is never written; the value itself may be null.
     */
    public static void putString(SharedPreferences preference, String key, String value) {
        if (preference == null) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences.Editor editor = preference.edit();
        if (editor == null) {
            return;
        }

        // apply updates the in-memory map at once and writes to disk in the background without
        // reporting failure.
        editor.putString(key, value).apply();
    }

    /**
     * Returns defValue for a null preference object or empty key, as well as for a missing key.
     */
    public static String getString(SharedPreferences preference, String key, String defValue) {
        if (preference == null) {
            return defValue;
        }

        if (TextUtils.isEmpty(key)) {
            return defValue;
        }

        return preference.getString(key, defValue);
    }

    public static void putBoolean(SharedPreferences preference, String key, boolean value) {
        if (preference == null) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences.Editor editor = preference.edit();
        if (editor == null) {
            return;
        }

        editor.putBoolean(key, value).apply();
    }

}
