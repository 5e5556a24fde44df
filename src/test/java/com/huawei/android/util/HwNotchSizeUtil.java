package com.huawei.android.util;

/**
 * Stand-in for the Huawei ROM's system class that reports the notch: a phone with a 100 x 40 px
 * notch, as NotchTest sets the device up.
 */
public class HwNotchSizeUtil {
    /**
     * Always true, so every test sees a notched device.
     */
    public static boolean hasNotchInScreen() {
        return true;
    }

    public static int[] getNotchSize() {
        return new int[] {100, 40};
    }
}
