package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * The installed lite edition of the app store (YYB lite).
 */
public class YybLiteHelper {
    static final String YYB_LITE_PACKAGE = "com.tencent.android.qqdownloader.lite";

    /** Its version name, "" when it is not installed. */
    public static String getVersion() {
        try {
            // Any exception gives "", not only a missing package; a null versionName is returned
            // as null.
            return YsdkCore.getInstance().getAppContext().getPackageManager().getPackageInfo(YYB_LITE_PACKAGE, 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
