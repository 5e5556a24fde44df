/*
 * Lazily creates one NotchInfo and returns that same instance on every later create call.
 */
package com.tencent.ysdk.shell;

import android.content.Context;

public class DefaultModuleProvider implements ViewFactory {

    private NotchInfo module;

    @Override
    public NotchInfo create(Context context) {
        if (module != null){
            return module;
        }
        return module = new NotchInfo();
    }
}
