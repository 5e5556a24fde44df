/*
 * Keeps app metadata in static fields, so every instance shares it. The channel and tag are simply
 * stored as callers set them. initAppInfo first initialises the SDK singleton, then reads the
 * running package's info and stores its versionCode in appVersionCode.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionInfo {
    public static String appChannel = "";
    public static String appTag = "";
    public static final String TAG = "um";
    public static int appVersionCode;

    /**
     * Returns null when the context is null or when the package manager cannot find the app's own
     * package name; that failure is only logged.
     */
    private PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfos = null;
        try {
            packageInfos = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ApkPatchLogger.error(TAG, e.getMessage());
        }
        return packageInfos;
    }

    public void setAppChannel(String channel) {
        appChannel = channel;
    }

    public void initAppInfo(Context context) {
        SdkInitializer.getInstance().init(context);
        PackageInfo packageInfos = getPackageInfo(context);
        String packageName = packageInfos.packageName;
        String versionName = packageInfos.versionName;
        appVersionCode = packageInfos.versionCode;
    }

    public void setAppTag(String tag) {
        appTag = tag;
    }
}
