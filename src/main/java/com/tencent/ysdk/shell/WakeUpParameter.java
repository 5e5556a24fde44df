/*
 * Holds the inputs for deciding whether to wake the app: a switch, a threshold and limit, a
 * minimum version, the app's package info and the stored wake-up record. needWakeUp checks them in
 * order (switch, installed package, version, then today's count) and returns at the first check
 * that decides.
 */
package com.tencent.ysdk.shell;

import android.content.pm.PackageInfo;
import android.os.Build;

public class WakeUpParameter {
    private boolean enabled;
    private int threshold;
    /**
     * Only stored and returned by getLimit; needWakeUp compares against threshold instead.
     */
    private int limit;
    private long minVersionCode;
    private PackageInfo appPackageInfo;
    private WakeUpInfo wakeUpInfo;

    public WakeUpParameter(boolean enabled, int threshold, int limit, long minVersionCode, PackageInfo appPackageInfo, WakeUpInfo wakeUpInfo) {
        this.enabled = enabled;
        this.threshold = threshold;
        this.limit = limit;
        this.minVersionCode = minVersionCode;
        this.appPackageInfo = appPackageInfo;
        this.wakeUpInfo = wakeUpInfo;
    }

    /** Today's wake-up count: a count from an earlier day no longer applies. */
    public int getCount() {
        return this.wakeUpInfo == null || !ErrorMessages.isSameDay(this.wakeUpInfo.getLastTime()) ? 0 : this.wakeUpInfo.getCount();
    }

    public int getLimit() {
        return this.limit;
    }

    public boolean needWakeUp() {
        final String TAG = "YSDK WakeUp parameter";
        String msg;
        Logger2.debug(TAG, "needWakeUp");

        // wake up function switch.
        if (!enabled) {
            msg = "wakeup switch close";
            Logger2.debug(TAG, msg);
            return false;
        }

        // my app package info must not be null.
        if (appPackageInfo == null) {
            msg = "my app not install";
            Logger2.debug(TAG, msg);
            return false;
        }

        // my app version is valid.
        long currentAppVersion;

        // API 28 added the long version code; older releases only have the int versionCode field.
        if (Build.VERSION.SDK_INT >= 28) {
            currentAppVersion = appPackageInfo.getLongVersionCode();
        } else {
            currentAppVersion = appPackageInfo.versionCode;
        }

        // e.g. version 99 with a minimum of 100 returns false; 100 passes.
        if (currentAppVersion < minVersionCode) {
            msg = "my app version " + currentAppVersion + " , min version " + minVersionCode;
            Logger2.debug(TAG, msg);
            return false;
        }

        if(this.wakeUpInfo == null) {
            return true;
        }

        // A record not from today counts as zero wake-ups, matching getCount.
        if (!ErrorMessages.isSameDay(this.wakeUpInfo.getLastTime())) {
            return true;
        }

        // wake-up count is still below the threshold.
        if (this.wakeUpInfo.getCount() < this.threshold) {
            // e.g. threshold 3: counts 0, 1 and 2 return true and 3 or more return false.
            return true;
        }

        return false;
    }
}
