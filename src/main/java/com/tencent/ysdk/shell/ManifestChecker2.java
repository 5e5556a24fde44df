/*
 * Checks the app's own manifest for permissions and payment activities, reporting problems through
 * ManifestChecker.reportError and logging a configuration notice. checkAll looks up four
 * activities by component name in a fixed order. An activity that cannot be found is reported as
 * undeclared and skips its other checks, without stopping the later activities. Theme and
 * configChanges failures from the parent's helpers only log the notice; launch mode, exported,
 * soft input mode and intent-filter failures are reported as errors. checkPermissions is separate
 * and compares five permissions with those the package requests.
 */
package com.tencent.ysdk.shell;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.Arrays;
import java.util.List;

public class ManifestChecker2 extends ManifestChecker
{

    /**
     * Each missing permission is reported on its own; if the package info cannot be read, one
     * generic error is reported instead.
     */
    protected static void checkPermissions()
    {
        String[] permissions = new String[]{"android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_WIFI_STATE"};
        PackageManager localPackageManager = YsdkCore.getInstance().getAppContext().getPackageManager();
        String packVersion = YsdkCore.getInstance().getAppContext().getPackageName();
        try
        {
            // GET_PERMISSIONS is needed, or requestedPermissions is not filled in.
            List declaredPermissions = Arrays.asList(localPackageManager.getPackageInfo(packVersion, PackageManager.GET_PERMISSIONS).requestedPermissions);
            for (int i = 0; i < permissions.length; i++)
            {
                if (!declaredPermissions.contains(permissions[i]))
                {
                    String mess = "Missing Android Permission " + permissions[i];
                    reportError2(mess);
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            reportError2("Parse Android Permission error");
        }
    }

    private static void checkWebJsBridgeActivity(Context con, String packName)
    {
        try
        {
            // The activity is looked up in this package by class name, so a missing declaration
            // lands in the NameNotFoundException branch.
            ActivityInfo activityInfo = con.getPackageManager().getActivityInfo(new ComponentName(packName, "com.tencent.midas.jsbridge.APWebJSBridgeActivity"), PackageManager.GET_META_DATA);
            if (!ManifestChecker.checkTheme(activityInfo, "com.tencent.midas.jsbridge.APWebJSBridgeActivity"))
            {
                logConfigError();
            }
            // 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN; the whole softInputMode must equal it, so an
            // added adjust flag also fails the check.
            if (activityInfo.softInputMode != 3)
            {
                String result = "AndroidMainfest: the windowSoftInputMode of " + "com.tencent.midas.jsbridge.APWebJSBridgeActivity" + " must be :stateAlwaysHidden";
                reportError2(result);
            }
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
            localNameNotFoundException.printStackTrace();
            String reason = "AndroidMainfest: activity: " + "com.tencent.midas.jsbridge.APWebJSBridgeActivity" + "has not been declared in AndroidMainfest.xml !";
            reportError2(reason);
        }
    }

    /**
     * Each check catches its own lookup failure, so one missing activity does not stop the checks
     * after it.
     */
    protected static void checkAll()
    {
        Context con = YsdkCore.getInstance().getAppContext();
        String packName = con.getPackageName();
        checkPayProxyActivity(con, packName);
        checkWXPayActivity(con, packName);
        checkQQWalletActivity(con, packName);
        checkWebJsBridgeActivity(con, packName);
    }

    private static void checkPayProxyActivity(Context con, String packName)
    {
        try
        {
            ActivityInfo activityInfo = con.getPackageManager().getActivityInfo(new ComponentName(packName, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity"),
                    PackageManager.GET_META_DATA);
            if (!ManifestChecker.checkConfigChanges(activityInfo, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity"))
            {
                logConfigError();
            }
            ManifestChecker.checkAlwaysValid(activityInfo, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity");
            if (!ManifestChecker.checkTheme(activityInfo, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity"))
            {
                logConfigError();
            }
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
            localNameNotFoundException.printStackTrace();
            String reason = "AndroidMainfest: activity: " + "com.tencent.midas.proxyactivity.APMidasPayProxyActivity" + "has not been declared in AndroidMainfest.xml !";
            reportError2(reason);
        }
    }

    /**
     * Every error goes through here, so each report is followed by the configuration notice in the
     * log.
     */
    private static void reportError2(String message)
    {
        ManifestChecker.reportError(message);
        logConfigError();
    }

    private static void logConfigError()
    {
        Logger2.error("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您支付接入相关配置错误,请通过下面的链接检查确认：");
        Logger2.error("YSDK_CHECK", "* http://wiki.example/wiki/midas-android-manifest");
    }

    private static void checkQQWalletActivity(Context con, String packName)
    {
        try
        {
            ActivityInfo activityInfo = con.getPackageManager().getActivityInfo(new ComponentName(packName, "com.tencent.midas.qq.APMidasQQWalletActivity"), PackageManager.GET_META_DATA);
            if (!ManifestChecker.checkConfigChanges(activityInfo, "com.tencent.midas.qq.APMidasQQWalletActivity"))
            {
                logConfigError();
            }
            if (!ManifestChecker.checkTheme(activityInfo, "com.tencent.midas.qq.APMidasQQWalletActivity"))
            {
                logConfigError();
            }
            // Launch mode must be exactly singleTop; any other mode is reported.
            if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP)
            {
                String result = "AndroidMainfest: the launchMode of " + "com.tencent.midas.qq.APMidasQQWalletActivity" + " must be singleTop";
                reportError2(result);
            }
            if (activityInfo.exported != true)
            {
                String result = "AndroidMainfest: the exported of " + "com.tencent.midas.qq.APMidasQQWalletActivity" + " must be true";
                reportError2(result);
            }
            // The first probe matches on the data scheme alone. The same intent then gains the
            // VIEW action and the DEFAULT and BROWSABLE categories, so the second probe needs the
            // full filter.
            Intent intent = new Intent();
            intent.setData(Uri.parse("qwallet000000000://"));

            if (!ManifestChecker.isActivityDeclared(intent, "com.tencent.midas.qq.APMidasQQWalletActivity"))
            {
                String result = "AndroidMainfest: android:scheme of " + "com.tencent.midas.qq.APMidasQQWalletActivity" + "  must be the same as qwallet000000000";
                reportError2(result);
            }
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addCategory("android.intent.category.BROWSABLE");
            if (!ManifestChecker.isActivityDeclared(intent, "com.tencent.midas.qq.APMidasQQWalletActivity"))
            {
                String reason = "AndroidMainfest: " + "com.tencent.midas.qq.APMidasQQWalletActivity" + " Category Error";
                reportError2(reason);
            }
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
            localNameNotFoundException.printStackTrace();
            String reason = "AndroidMainfest: activity: " + "com.tencent.midas.qq.APMidasQQWalletActivity" + "has not been declared in AndroidMainfest.xml !";
            reportError2(reason);
        }
    }

    private static void checkWXPayActivity(Context con, String packName)
    {
        try
        {
            ActivityInfo activityInfo = con.getPackageManager().getActivityInfo(new ComponentName(packName, "com.tencent.midas.wx.APMidasWXPayActivity"), PackageManager.GET_META_DATA);
            if (!ManifestChecker.checkTheme(activityInfo, "com.tencent.midas.wx.APMidasWXPayActivity"))
            {
                logConfigError();
            }
            // Both this check and the wallet one require the activity to be exported.
            if (activityInfo.exported != true)
            {
                String result = "AndroidMainfest: the exported of " + "com.tencent.midas.wx.APMidasWXPayActivity" + " must be true";
                reportError2(result);
            }
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
            localNameNotFoundException.printStackTrace();
            String reason = "AndroidMainfest: activity: " + "com.tencent.midas.wx.APMidasWXPayActivity" + "has not been declared in AndroidMainfest.xml !";
            reportError2(reason);
        }
    }
}
