package com.tencent.ysdk.shell;

import android.content.pm.PackageInfo;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * The installed app store (YYB) version.
 */
public class YybVersionHelper {
    public static final String YYB_PACKAGE = "com.tencent.android.qqdownloader";

    /** YYB's version code, 0 when it is not installed. */
    public static int getVersion() {
        try {
            PackageInfo info = YsdkCore.getInstance().getAppContext().getPackageManager().getPackageInfo(YYB_PACKAGE, 0);
            // Any exception gives 0, not only a missing package, so callers can't tell the two
            // apart.
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
