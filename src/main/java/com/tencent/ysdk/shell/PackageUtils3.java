/*
 * Looks up installed package info by name with flags 0. It returns null for a null or empty name,
 * or when the package manager lookup throws, as it does for a package that is not installed.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtils3 {

    public static PackageInfo getPackageInfo2(Context context, String packageName) {
        PackageInfo info = null;
        if (packageName != null && !packageName.isEmpty()) {
            try {
                info = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return info;
    }
}
