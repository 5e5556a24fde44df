/*
 * Holds the "YSDK ICON" log tag as a shared constant.
 */
package com.tencent.ysdk.shell;

public class IconConstants {
    public static final String TAG = "YSDK ICON";
}
