/*
 * Static permission checks that answer false whenever the context is null, so callers need no null
 * guard of their own.
 */
package com.tencent.ysdk.shell;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * A null context short-circuits to false before checkSelfPermission is called; otherwise the
     * permission counts only when the result equals PERMISSION_GRANTED.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Both external storage read and write are granted. */
    public static boolean hasStoragePermissions(Context context) {
        return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
