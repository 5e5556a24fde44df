/*
 * Writes a boolean under a key into the lifecycle manager's preferences.
 */
package com.tencent.ysdk.shell;

public class BoolPrefs
{
    public static void setBoolean(String key, boolean value)
    {
        ActivityLifecycleManager.getInstance().preferences.putBoolean(key, value);
    }
}
