/*
 * Static helpers that check an app's manifest entries for activities and report any mismatch.
 * isActivityDeclared resolves an intent limited to the app's own package and looks for the named
 * activity. The check methods each test one ActivityInfo attribute, returning true on a match and
 * reporting an error otherwise. Errors are always logged, and by default also shown as a long
 * toast, so the app context must already be set in YsdkCore.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.List;

public abstract class ManifestChecker {

    public static void reportError(String message) {
        // The one-argument form always shows the toast as well.
        reportError(message, true);
    }

    /**
     * showToast controls only the long toast; the error is always logged. The toast needs YsdkCore's app
     * context to be set.
     */
    public static void reportError(String message, boolean showToast) {
        String errorMessage = "YSDK Error: " + message;
        Logger2.error("YSDK_CHECK", errorMessage);
        if (showToast) {
            // Toast.makeText needs a thread with a Looper, so toast reports must come from such a
            // thread.
            Toast.makeText(YsdkCore.getInstance().getAppContext(), "YSDK配置自检发现配置错误,请结合日志进一步分析 \n" + errorMessage, 1).show();
        }
    }

    public static boolean isActivityDeclared(Intent intent, String activityName) {
        PackageManager packageManager = YsdkCore.getInstance().getAppContext().getPackageManager();
        if (packageManager == null) {
            Logger2.error("YSDK_CHECK", "PackageManager is null, check fail.");
            return false;
        }
        // Changes the caller's intent, so resolution is limited to this app. The same intent keeps
        // that package afterwards.
        intent.setPackage(YsdkCore.getInstance().getAppContext().getPackageName());
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 65536);
        String packageName = YsdkCore.getInstance().getAppContext().getPackageName();
        boolean isDeclared = false;
        for (ResolveInfo resolveInfo : resolveInfos) {
            // activityName must be the fully qualified activity class name, because it is compared with
            // ActivityInfo.name.
            if (packageName.equals(resolveInfo.activityInfo.packageName) && activityName.equals(resolveInfo.activityInfo.name)) {
                isDeclared = true;
                break;
            }
        }
        if (!isDeclared) {
            Logger2.error("YSDK_CHECK", "the intent-filter of " + activityName + " has not be configured correctly");
        }
        return isDeclared;
    }

    protected static boolean checkTheme(ActivityInfo activityInfo, String activityName) {
        // Compares resource ids exactly, so a theme derived from the required one still fails.
        if (activityInfo.theme == android.R.style.Theme_Translucent_NoTitleBar) {
            return true;
        }
        reportError("AndroidMainfest: the theme of " + activityName + " must be Theme.Translucent.NoTitleBar");
        return false;
    }

    protected static boolean checkAlwaysValid(ActivityInfo activityInfo, String activityName) {
        // Accepts every activity and reports nothing.
        return true;
    }

    protected static boolean checkConfigChanges(ActivityInfo activityInfo, String activityName) {
        int requiredMask;
        // Below API level 13 a smaller mask applies, and the error text names the attributes each
        // mask requires.
        if (Build.VERSION.SDK_INT < 13) {
            requiredMask = 160;
        } else {
            requiredMask = 1184;
        }
        // Every bit of the mask must be set, and extra bits are allowed. A value holding all the
        // mask bits plus others still passes.
        if ((activityInfo.configChanges & requiredMask) == requiredMask) {
            return true;
        }
        if (Build.VERSION.SDK_INT < 13) {
            reportError("AndroidMainfest: the configChanges of " + activityName + " must be orientation|keyboardHidden");
            return false;
        }
        reportError("AndroidMainfest: the configChanges of " + activityName + " must be orientation|screenSize|keyboardHidden");
        return false;
    }
}
