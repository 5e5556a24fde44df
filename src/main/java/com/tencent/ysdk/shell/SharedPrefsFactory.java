/*
 * Opens the named SharedPreferences file from the app context in mode 0 (private) and wraps it in
 * a PreferenceStore.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class SharedPrefsFactory {
    public static KeyValueStore openPreferences(String name) {
        return new PreferenceStore(YsdkCore.getInstance().getAppContext().getSharedPreferences(name, 0));
    }
}
