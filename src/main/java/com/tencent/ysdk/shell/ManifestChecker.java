package com.tencent.ysdk.shell;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.List;

/**
 * Static checks on activity declarations; every failure is logged under YSDK_CHECK.
 */
public abstract class ManifestChecker {

    public static void reportError(String s) {
        reportError(s, true);
    }

    /**
     * z controls only the long toast; the error is always logged. The toast needs YsdkCore's app
     * context to be set.
     */
    public static void reportError(String s, boolean z) {
        String str = "YSDK Error: " + s;
        Logger2.error("YSDK_CHECK", str);
        if (z) {
            Toast.makeText(YsdkCore.getInstance().getAppContext(), "YSDK配置自检发现配置错误,请结合日志进一步分析 \n" + str, 1).show();
        }
    }

    /**
     * The intent is changed in place: it is restricted to this app's package before querying.
     */
    public static boolean isActivityDeclared(Intent intent, String str) {
        PackageManager packageManager = YsdkCore.getInstance().getAppContext().getPackageManager();
        if (packageManager == null) {
            Logger2.error("YSDK_CHECK", "PackageManager is null, check fail.");
            return false;
        }
        intent.setPackage(YsdkCore.getInstance().getAppContext().getPackageName());
        // 65536 is PackageManager.MATCH_DEFAULT_ONLY, so only activities with the DEFAULT category
        // are matched.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 65536);
        String packageName = YsdkCore.getInstance().getAppContext().getPackageName();
        boolean z = false;
        for (ResolveInfo resolveInfo : resolveInfos) {
            // str must be the fully qualified activity class name, because it is compared with
            // ActivityInfo.name.
            if (packageName.equals(resolveInfo.activityInfo.packageName) && str.equals(resolveInfo.activityInfo.name)) {
                z = true;
                break;
            }
        }
        if (!z) {
            Logger2.error("YSDK_CHECK", "the intent-filter of " + str + " has not be configured correctly");
        }
        return z;
    }

    protected static boolean checkTheme(ActivityInfo activityInfo, String str) {
        if (activityInfo.theme == android.R.style.Theme_Translucent_NoTitleBar) {
            return true;
        }
        reportError("AndroidMainfest: the theme of " + str + " must be Theme.Translucent.NoTitleBar");
        return false;
    }

    protected static boolean checkAlwaysValid(ActivityInfo activityInfo, String str) {
        return true;
    }

    protected static boolean checkConfigChanges(ActivityInfo activityInfo, String str) {
        int i;
        // Below API 13 the screenSize flag is not part of the mask, so only orientation and
        // keyboardHidden are required.
        if (Build.VERSION.SDK_INT < 13) {
            i = 160;
        } else {
            i = 1184;
        }
        // Every bit in the mask must be set; extra configChanges bits are allowed.
        if ((activityInfo.configChanges & i) == i) {
            return true;
        }
        if (Build.VERSION.SDK_INT < 13) {
            reportError("AndroidMainfest: the configChanges of " + str + " must be orientation|keyboardHidden");
            return false;
        }
        reportError("AndroidMainfest: the configChanges of " + str + " must be orientation|screenSize|keyboardHidden");
        return false;
    }
}
