/*
 * Keeps the single plugin loaded in the process and decides whether a recorded plugin may load.
 * load reads the record in the sp_preload_plugin preferences and passes it to loadPlugin.
 * loadPlugin rejects plugins whose host range excludes PLUGIN_HOST_VERSION or whose version does
 * not exceed LOCAL_PLUGIN_VERSION, then hands the work to PluginLoader. Only a successful load
 * with onlyPreLoad false replaces the loaded plugin info, which getLoadedPluginVersion and
 * YSDKDynamicUtil read. Plugin directories hang off a static base path computed on first use.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ysdk.framework.YSDKFrameworkInfo;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.libware.file.Logger;

import java.io.File;

public class PluginManager {
    /**
     * getLoadedPluginVersion returns this when no plugin has been loaded.
     */
    private static final int UN_LOADED_VERSION = -1;
    /**
     * 本地内置插件的版本，只有版本高于它的插件才会被加载
     */
    public static final int LOCAL_PLUGIN_VERSION = 1; //NOLINT

    /**
     * plugin 实际宿主版本
     */
    public static final int PLUGIN_HOST_VERSION = YSDKFrameworkInfo.YSDK_PLUGIN_HOST_VERSION; //NOLINT

    /**
     * 保存dex释放的基础路径，用于一次性初始化
     */
    private static String mPluginBaseDir;

    /**
     * 标记当前是否debug 模式
     */
    public static final boolean IS_DEBUG = false;


    /**
     * Stays null until loadPlugin succeeds with onlyPreLoad false, and each later such success
     * replaces it.
     */
    private LoadedPluginInfo mLoadedPluginInfo = null;

    private static PluginManager sInstance = null;

    private static final String TAG = "YSDK_PLUGIN_PluginManager";

    private PluginManager() {
    }

    /**
     * Bounds are inclusive. With min 2 and max 4, host versions 2, 3 and 4 pass, while 1 and 5
     * fail.
     */
    private boolean checkHostVersion(PluginFileInfo pluginFileInfo) {
        final int maxVersionCode = pluginFileInfo.getMaxHostVersion();
        final int minVersionCode = pluginFileInfo.getMinHostVersion();
        final int currVersionCode = PLUGIN_HOST_VERSION;
        if (currVersionCode > maxVersionCode) {
            return false;
        }

        if (currVersionCode < minVersionCode) {
            return false;
        }
        return true;
    }

    public static PluginManager getInstance() {
        if (sInstance == null) {
            synchronized (PluginManager.class) {
                if (sInstance == null) {
                    sInstance = new PluginManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取插件基本目录
     */
    public static String getPluginBaseDir(Context ctx) {
        // The path is cached statically after the first call, so later calls ignore ctx. Only the
        // ysdkplugins folder is created here, and the PACKAGE_NAME subfolder is made later by
        // makePluginDir's mkdirs.
        if (!TextUtils.isEmpty(mPluginBaseDir)) {
            return mPluginBaseDir;
        }
        File baseDir = ctx.getDir("ysdkplugins", Context.MODE_PRIVATE);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        mPluginBaseDir = baseDir.getAbsolutePath() + File.separator + PluginFileInfo.PACKAGE_NAME;
        return mPluginBaseDir;
    }

    private PluginFileInfo getPreLoadPluginInfo(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE);

        return new PluginFileInfo().readFromSp(sp);
    }

    public static String makePluginDir(int version, String subDir) {
        // The layout is <base>/<version>/<subDir>, e.g. <base>/5/lib, so each plugin version gets
        // its own directories. The base comes from YSDKInitProvider's application context on the
        // first call.
        String pathString = PluginManager.getPluginBaseDir(YSDKInitProvider.getApplicationContext()) + File.separator
                + version + File.separator + subDir;
        File ds = new File(pathString);
        if (!ds.exists()) {
            ds.mkdirs();
        }
        return pathString;
    }

    /**
     * 提前拷贝dex优化
     *
     * @param ctx            Context
     * @param pluginFileInfo 插件信息
     */
    private void preload(Context ctx, PluginFileInfo pluginFileInfo) {
        PluginDownloadApi.getPluginDownloadApi().pluginOdex(ctx, pluginFileInfo);
    }

    public LoadedPluginInfo getLoadedPluginInfo() {
        return mLoadedPluginInfo;
    }


    public int getLoadedPluginVersion() {
        if (mLoadedPluginInfo != null) {
            return mLoadedPluginInfo.getPluginFileInfo().getVersionCode();
        }
        return UN_LOADED_VERSION;
    }

    /**
     * 加载已记录的预加载插件
     *
     * @param context context for load really so
     */
    public boolean load(Context context) {
        boolean result = false;

        PluginFileInfo preLoadInfo = getPreLoadPluginInfo(context);
        if (preLoadInfo != null) {
            Logger.d("YSDK_PLUGIN", "load pluginFileInfo not null");
            result = loadPlugin(context, preLoadInfo, false);
        }

        return result;
    }


    /**
     * block interface 一些插件加载相关的耗时操作
     *
     * @param context      context
     * @param pluginInfo   the plugin to be loaded
     * @param onlyPreLoad  whether just for preload
     */
    public boolean loadPlugin(Context context, PluginFileInfo pluginInfo, boolean onlyPreLoad) {
        Logger.d(TAG, "loadPluginAsync enter...");

        if (context == null || pluginInfo == null) {
            Logger.e(TAG, "loadPlugin return. context=" + context + ". pluginInfo=" + pluginInfo);
            return false;
        }
        if (!checkHostVersion(pluginInfo)) {
            return false;
        }
        // 默认版本是1, 不大于1就返回false
        if (pluginInfo.getVersionCode() <= LOCAL_PLUGIN_VERSION) {
            return false;
        }

        boolean result = false;
        try {
            LoadedPluginInfo loadedPluginInfo = PluginLoader.load(context, pluginInfo, onlyPreLoad);
            if (loadedPluginInfo != null) {
                // With onlyPreLoad true, a successful load returns true but leaves the current
                // loaded plugin in place.
                if (!onlyPreLoad) {
                    mLoadedPluginInfo = loadedPluginInfo;
                    Logger.d(TAG, "loadSuccess plugin=" + loadedPluginInfo.getPluginFileInfo().getVersionCode());
                }
                result = true;
            }

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        Logger.d(TAG, "LoadPlugin done. result:" + result);

        return result;
    }
}
