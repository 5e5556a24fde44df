package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;

/**
 * A plug-in that has been loaded: its file info, the class loader over its code and the context
 * that serves its resources.
 */
public class LoadedPluginInfo {
    /**
     * Only the context field is public and can be replaced. The file info and the class loader are
     * fixed at construction.
     */
    public Context mPluginContext;
    private final PluginFileInfo mPluginFileInfo;
    private final ClassLoader mClassLoader;

    /**
     * Package-private: only classes in this package, such as PluginLoader, create it.
     */
    LoadedPluginInfo(PluginFileInfo pluginFileInfo, ClassLoader classLoader, Context pluginContext) {
        mPluginFileInfo = pluginFileInfo;
        mClassLoader = classLoader;
        mPluginContext = pluginContext;
    }

    public PluginFileInfo getPluginFileInfo() {
        return mPluginFileInfo;
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }
}
