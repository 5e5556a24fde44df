package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;

/**
 * What the shell offers the plug-in framework for a downloaded plug-in.
 */
public interface IPluginDownloadApi {
    /**
     * Optimises (preloads) the plug-in's code ahead of its first real load.
     */
    void pluginOdex(Context context, PluginFileInfo pluginFileInfo);
}
