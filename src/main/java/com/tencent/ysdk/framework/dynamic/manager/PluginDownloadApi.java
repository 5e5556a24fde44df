package com.tencent.ysdk.framework.dynamic.manager;

import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;

/**
 * Reaches the shell's plug-in download API through the dynamic dispatch.
 */
public class PluginDownloadApi {
    public static IPluginDownloadApi getPluginDownloadApi() {
        // The return type follows the assignment. A dispatch result of another type fails with
        // ClassCastException.
        return YSDKDynamicUtil.invoke("getPluginDownloadApi");
    }
}
