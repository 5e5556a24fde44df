/*
 * Reduces an activity's declared screenOrientation to three cases with codes 0, 1 and 2.
 * fromActivityInfo tests the four landscape constants, then the four portrait constants, and
 * treats everything else as SENSOR.
 */
package com.tencent.ysdk.shell;

import android.content.pm.ActivityInfo;

public enum ScreenOrientation {
    SENSOR(0), PORTRAIT(1), LANDSCAPE(2);

    /**
     * Set once per constant by the enum constructor and read through getCode.
     */
    int code = 0;

    ScreenOrientation(int code) {
        this.code = code;
    }

    public static ScreenOrientation fromActivityInfo(ActivityInfo act) {
        // A null ActivityInfo fails both tests and yields SENSOR, as do values such as
        // unspecified, sensor or full sensor.
        if (isLandscapeInfo(act)) {
            return LANDSCAPE;
        } else if (isPortraitInfo(act)) {
            return PORTRAIT;
        } else {
            return SENSOR;
        }
    }

    private static boolean isLandscapeInfo(ActivityInfo act) {
        if (act == null) {
            return false;
        }
        return act.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || act.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || act.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || act.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    private static boolean isPortraitInfo(ActivityInfo act) {
        if (act == null) {
            return false;
        }
        return act.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || act.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || act.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || act.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
    }

    /***
     * 获取方向代码
     *
     * @return 方向代码
     */
    public int getCode() {
        return code;
    }
}
