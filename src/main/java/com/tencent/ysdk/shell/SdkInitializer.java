package com.tencent.ysdk.shell;

import android.content.Context;

/** What the patch reports say about the SDK: its channel, network type and version. */
public class SdkInitializer {
    private static final SdkInitializer INSTANCE = new SdkInitializer();
    private Context context;

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the application context is kept, so an Activity passed in is not held.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public String getChannel() {
        return AppVersionInfo.appChannel;
    }

    /**
     * Before init, or after init with null, the network type is "".
     */
    public String getNetworkType() {
        return context == null ? "" : NetUtil.getNetworkType(context);
    }

    public String getSdkVersion() {
        return "v2.0.3";
    }
}
