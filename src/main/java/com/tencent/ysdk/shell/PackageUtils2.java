/*
 * Wraps PackageManager lookups for version code, version name, app label and installed state,
 * catching lookup failures and returning 0, an empty string or false instead. The current package
 * name is cached after the first non-empty read.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils2 {

    private static String cachedPackageName = "";

    /**
     * 获取指定包名的versionCode
     *
     * @return versionCode，获取失败返回0
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = null;
            if (pm != null) {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // which lands in the catch and yields 0.
                info = pm.getPackageInfo(packageName, 0);
            }
            if (info != null)
                return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }



    /***
     * 获取应用的Label
     *
     * @return labelName
     */
    public static String getAppLabel(Context context) {
        String appLabel = ""; // app name
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // loadLabel returns the label text or falls back to the package name; any failure
            // leaves the label empty.
            CharSequence cs = pkgInfo.applicationInfo.loadLabel(context
                    .getPackageManager());
            appLabel = cs.toString();
        } catch (Throwable e) {
        }
        return appLabel;
    }

    public static String getVersionName(Context context) {
        return getVersionNameOf(context, context.getPackageName());
    }

    /** return packageName versionName */
    public static String getVersionNameOf(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = null;
            if (pm != null) {
                info = pm.getPackageInfo(packageName, 0);
            }
            if (info != null)
                return info.versionName;
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public static String getPackageName(Context mContext) {
        // The first non-empty name is kept for the life of the process, and later calls ignore
        // mContext.
        if (!TextUtils.isEmpty(cachedPackageName)) {
            return cachedPackageName;
        }
        cachedPackageName = mContext.getPackageName();
        return cachedPackageName;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        boolean installed = false;
        try {
            // Absent packages make getPackageInfo throw, so the catch maps them to false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                installed = true;
            }
        } catch (Exception e) {
        }

        return installed;
    }

}
