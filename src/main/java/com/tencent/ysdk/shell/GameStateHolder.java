/*
 * Looks up the installed package info for one fixed app-store package and keeps it in a static
 * field. Once a lookup succeeds, later calls skip the package manager. If the package is missing,
 * the field stays null and the next call tries again.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * 缓存应用商店客户端的包信息
 */
public class GameStateHolder {

    private static PackageInfo packageInfo;

    public static PackageInfo getYybPackageInfo() {
        if (null != packageInfo) {
            return packageInfo;
        }
        Context context = YsdkCore.getInstance().getAppContext();
        PackageManager packageManager = PackageUtils.getPackageManager2(context);
        try {
            packageInfo = packageManager.getPackageInfo("com.tencent.android.qqdownloader", 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }

        return packageInfo;
    }


}
