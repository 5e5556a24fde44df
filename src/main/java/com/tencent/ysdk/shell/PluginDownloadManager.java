/*
 * Singleton adapter that answers the plug-in framework's download API by passing each preload
 * request straight to the PluginLoader singleton.
 */
package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.framework.dynamic.manager.IPluginDownloadApi;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;

/**
 * The shell's plug-in download API: preloading hands on to the download loader.
 */
public class PluginDownloadManager implements IPluginDownloadApi {
    private static final PluginDownloadManager INSTANCE = new PluginDownloadManager();

    public static PluginDownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context and file info are handed on unchanged, and nothing is checked or cached here.
     */
    @Override
    public void pluginOdex(Context context, PluginFileInfo pluginFileInfo) {
        PluginLoader.getInstance().preLoadPlugin(context, pluginFileInfo);
    }
}
