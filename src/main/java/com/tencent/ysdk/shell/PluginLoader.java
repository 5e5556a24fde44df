/*
 * Manages the download, persistence and preloading of a plugin APK described by a server-sent
 * ConfigInfo. startDownload first reads the record stored in the sp_download_plugin preferences.
 * If that record is host-compatible and at least as new as the config's channel value, it only
 * preloads, and only when not yet preloaded. Otherwise it schedules a DownloadTask after a random
 * delay. A successful download whose md5 matches is recorded and preloaded through PluginManager,
 * and then plugin directories other than the loaded and downloaded versions are deleted.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfoBuilder;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

class PluginLoader {

    private static PluginLoader instance;

    private PluginLoader() {
    }

    /**
     * Builds the record from ConfigInfo fields as mapped here: type code to max host version, sub
     * type to min host version, app id to md5, channel to plugin version and token to download
     * url. It overwrites the stored download record before returning it.
     */
    private PluginFileInfo buildPluginFileInfo(Context context, ConfigInfo configInfo, String path) {
        PluginFileInfoBuilder builder = new PluginFileInfoBuilder();
        PluginFileInfo pluginFileInfo = builder.setMaxHostVersion(configInfo.getTypeCode())
                .setMinHostVersion(configInfo.getSubType())
                .setPluginMd5(configInfo.getAppId())
                .setFilePath(path)
                .setPluginVersion(configInfo.getChannel())
                .setDownloadUrl(configInfo.getToken())
                .build();

        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_download_plugin", Context.MODE_PRIVATE);
        pluginFileInfo.writeToSp(sharedPreferences);
        return pluginFileInfo;
    }

    public static PluginLoader getInstance() {
        if (instance == null) {
            synchronized (PluginLoader.class) {
                instance = new PluginLoader();
            }
        }
        return instance;
    }

    private String getPluginApkPath(int version) {
        // Each version's apk is named base.apk inside the directory PluginManager makes for that
        // version.
        String apkPath = PluginManager.makePluginDir(version, "apk") + File.separator + "base.apk";
        return apkPath;
    }

    private void clearOldPlugins(int hadLoaded, int newVersion) {

        Logger.d("YSDK_PLUGIN", "clearPlugins start");

        String path = PluginManager.getPluginBaseDir(YsdkCore.getInstance().getAppContext());
        Logger.d("YSDK_PLUGIN", "clearPlugins: path=" + path);
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        // Directory names are compared with the versions as strings. With hadLoaded 5 and
        // newVersion 7, directories 5 and 7 stay, while 6 and any non-numeric entry are deleted.
        for (File child : files) {
            String dirName = child.getName();
            Logger.d("YSDK_PLUGIN", "clearPlugins: dirName=" + dirName);
            if (dirName.equals(String.valueOf(hadLoaded)) || dirName.equals(String.valueOf(newVersion))) {
                continue;
            }

            Logger.d("YSDK_PLUGIN", "delete plugins: " + dirName);

            deleteRecursively(child);
        }
    }

    private void reportLoadSuccess(long costTime) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("loadResult",String.valueOf(0));
        map.put("loadTime", String.valueOf(costTime));
        map.put("isPreload", String.valueOf(true));
        map.put("errorCode", String.valueOf(0));
        DynamicInnerApi.reportApiEventWithDeviceInfo("YSDK_PLUGIN_LOAD",0,"loadSuccess",map);
    }

    /**
     * 检查当前加载的引擎版本，删除旧版本
     *
     * @param context 上下文
     */
    private void checkLoadedVersion(Context context) {
        PluginFileInfo downloadInfo = loadDownloadInfo(context);
        LoadedPluginInfo pluginInfo = PluginManager.getInstance().getLoadedPluginInfo();
        // 0 stands for no loaded plugin or no stored record, so only the other version's directory
        // is protected.
        int hadLoaded = pluginInfo != null ? pluginInfo.getPluginFileInfo().getVersionCode() : 0;
        int newVersion = downloadInfo != null ? downloadInfo.getVersionCode() : 0;

        clearOldPlugins(hadLoaded, newVersion);
    }

    private void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }

        // Files are deleted directly. Directories are emptied first because File.delete fails on a
        // non-empty directory, and if listFiles returns null the directory itself is left in
        // place.
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }

            for (File child : files) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * 判断插件是否已经下载，true已经下载该版本，false没有下载该版本
     *
     * @param context   上下文
     * @param sdkConfig 服务器下发的版本信息
     * @return true已经下载，false没有下载
     */
    private boolean isPluginDownloaded(Context context, ConfigInfo sdkConfig, PluginFileInfo localInfo) {

        //文件不存在
        if (localInfo == null) {
            return false;
        }

        //不适配当前的游戏版本
        if (!isHostVersionCompatible(localInfo)) {
            return false;
        }

        // Example: stored version 3 against channel 3 or 2 counts as downloaded; against channel 4
        // a new download starts.
        int localVersion = localInfo.getVersionCode();
        //版本大于等于当前服务器配置的版本
        if (localVersion >= sdkConfig.getChannel()) {
            return true;
        }

        return false;
    }


    private boolean isHostVersionCompatible(PluginFileInfo localInfo) {
        boolean isCompatible = HostVersionChecker.isCompatible(localInfo.getMaxHostVersion(), localInfo.getMinHostVersion());
        return isCompatible;
    }

    /**
     * 加载引擎下载信息：主要是插件版本、MD5等信息
     *
     * @param context 上下文
     * @return 本地存放下载信息
     */
    public static PluginFileInfo loadDownloadInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_download_plugin", Context.MODE_PRIVATE);
        PluginFileInfo info = new PluginFileInfo().readFromSp(sp);
        return info;
    }

    /**
     * 预加载插件
     *
     * @param context   上下文
     * @param info      插件文件信息
     */
    public void preLoadPlugin(Context context, PluginFileInfo info) {
        Logger.d("YSDK_PLUGIN", "load odex false");

        LoadedPluginInfo pluginInfo = PluginManager.getInstance().getLoadedPluginInfo();

        // Skips when the same version is already loaded; the preload state and stored records stay
        // as they are.
        if (pluginInfo != null && info.getVersionCode() == pluginInfo.getPluginFileInfo().getVersionCode()) {
            Logger.d("YSDK_PLUGIN", "版本相同,不做预加载");
            return;
        }

        long start = System.currentTimeMillis();
        // Only a successful load marks the info as preloaded and writes it to both
        // sp_preload_plugin and sp_download_plugin, so startDownload will not preload it again. A
        // failed load changes no record.
        if (PluginManager.getInstance().loadPlugin(context, info, true)) {
            Logger.d("YSDK_PLUGIN", "preLoadPlugin: success:" + info.getVersionCode());

            info.setPreload(true);

            SharedPreferences sharedPreferences = context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE);
            info.writeToSp(sharedPreferences);

            SharedPreferences sp_download = context.getSharedPreferences("sp_download_plugin", Context.MODE_PRIVATE);
            info.writeToSp(sp_download);

            reportLoadSuccess(System.currentTimeMillis() - start);
        }
    }



    /**
     * 开启下载流程，下载流程自行处理是否需要下载
     * <p>
     * 1.寻找本地保存的下载记录
     * 2.记录存在判断是否需要下载，不存在下载
     * 3.下载处理保存下载记录
     * 4.预加载
     *
     * @param context   上下文
     * @param sdkConfig 服务器下发的文件信息
     */
    public void startDownload(Context context, ConfigInfo sdkConfig) {
        PluginFileInfo localDownloadInfo = loadDownloadInfo(context);
        if (localDownloadInfo != null) {
            Logger.d("YSDK_PLUGIN", "localDownloadInfo not null");

            // Old directories are cleared before the version check, keeping the loaded and
            // recorded versions.
            checkLoadedVersion(context);

            if (isPluginDownloaded(context, sdkConfig, localDownloadInfo)) {
                Logger.d("YSDK_PLUGIN", "plugin had downloaded " + localDownloadInfo.isHasPreload());
                //已经下载插件，需要检查一下是否进行预加载
                if (!localDownloadInfo.isHasPreload()) {
                    preLoadPlugin(context, localDownloadInfo);
                }

                return;
            }
        }

        //执行下载流程
        String downloadUrl = sdkConfig.getToken();
        String md5 = sdkConfig.getAppId();
        Logger.d("YSDK_PLUGIN", "startDownload: downloadUrl" + downloadUrl);
        Logger.d("YSDK_PLUGIN", "startDownload: md5" + md5);

        // The target path is chosen by the config's channel value, which is also the version the
        // stored record is compared with.
        final String filePath = getPluginApkPath(sdkConfig.getChannel());
        int interval = sdkConfig.getFlags();
        // The delay is drawn between 0 and the config's flags value, which spreads out download
        // start times.
        final int randomTime = RandomUtil.randomInt(0, interval);

        Logger.d("YSDK_PLUGIN", "startDownload: randomTime=" + randomTime);

        // Without valid ids nothing is scheduled, although the delay has already been computed and
        // logged.
        if(!sdkConfig.hasValidIds()){
            return;
        }

        DownloadTask downloadTask = new DownloadTask(this, sdkConfig, md5, context, downloadUrl, filePath);
        TaskExecutor.getInstance().postDelayed(downloadTask, randomTime);
    }

    /**
     * Holds everything needed to download one config's plugin. Running it reports a start event,
     * registers a DownloadCallback on the shared Downloader and starts the download to filePath
     * with the expected md5.
     */
    private class DownloadTask implements Runnable {
        final PluginLoader loader;
        final ConfigInfo configInfo;
        final String md5;
        final Context context;
        final String url;
        final String filePath;

        DownloadTask(PluginLoader loader, ConfigInfo configInfo, String md5, Context context, String downloadUrl, String filePath) {
            this.loader = loader;
            this.configInfo = configInfo;
            this.md5 = md5;
            this.context = context;
            this.url = downloadUrl;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            try {
                Logger.d("YSDK_PLUGIN", "run: start download");
                long start = System.currentTimeMillis();
                Map<String,String> map = new HashMap<>();
                map.put("plugin_ver", String.valueOf(configInfo.getChannel()));
                DynamicEventReporter.reportDownloadEvent(true, "StartDownload",map);

                final Downloader downloadRequest = Downloader.getInstance();

                downloadRequest.addListener(new DownloadCallback(this,start,downloadRequest));
                // A malformed url throws here and is only printed; no failure event is reported in
                // that case.
                downloadRequest.download(new URL(url), filePath, md5);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Downloader.getInstance() is shared, so results are matched to this task by md5 and
         * anything else is ignored. The listener removes itself after its own download succeeds or
         * fails.
         */
        private class DownloadCallback implements Downloader.DownloadListener {
            final DownloadTask task;
            final long startTime;
            final Downloader downloader;

            DownloadCallback(DownloadTask task, long startTime, Downloader downloader) {
                this.task = task;
                this.startTime = startTime;
                this.downloader = downloader;
            }

            @Override
            public void onDownloadSuccess(Downloader.DownloadTask downloadResult) {
                if(!downloadResult.md5.equals(task.md5)){
                    return;
                }
                Logger.d("YSDK_PLUGIN", "onSuccess: "+downloadResult.md5);

                Map<String,String> map = new HashMap<>();
                map.put("costTime",String.valueOf(System.currentTimeMillis()-startTime));
                map.put("plugin_ver", String.valueOf(task.configInfo.getChannel()));
                DynamicEventReporter.reportDownloadEvent(true, "DownloadSuccess",map);
                String zipFilePath = downloadResult.savePath;
                // Order matters: the record is saved and the plugin preloaded before old
                // directories are cleared, so checkLoadedVersion sees the new version and keeps
                // its directory.
                PluginFileInfo pluginFileInfo = task.loader.buildPluginFileInfo(task.context,task.configInfo,zipFilePath);
                task.loader.preLoadPlugin(task.context,pluginFileInfo);
                downloader.removeListener(this);
                task.loader.checkLoadedVersion(task.context);
            }

            @Override
            public void onDownloadFailed(Downloader.DownloadTask downloadResult) {
                if(!downloadResult.md5.equals(task.md5)){
                    return;
                }

                Logger.d("YSDK_PLUGIN", "onErr: "+downloadResult.md5);


                Map<String,String> map1 = new HashMap<>();
                map1.put("costTime",String.valueOf(System.currentTimeMillis()-startTime));
                map1.put("plugin_ver", String.valueOf(task.configInfo.getChannel()));
                DynamicEventReporter.reportDownloadEvent(false, "DownloadFailed",map1);

                // No retry is scheduled. A later startDownload call finds the stored record
                // unchanged and schedules a new download.
                downloader.removeListener(this);
            }
        }
    }
}
