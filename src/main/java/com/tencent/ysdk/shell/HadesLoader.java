/*
 * Makes sure a file named fileName exists in the app data directory, downloading it from
 * downloadUrl when absent, then writes a decrypted copy beside it and hands that copy's path and
 * the key to HadesManager. All of this starts from the constructor. A local file is loaded
 * synchronously, while a missing one is loaded later from the shared Downloader's success
 * callback. reportEvent is a separate static helper that logs and forwards events to
 * PayEventReporter.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;

import com.tencent.ysdk.hadeslib.HadesManager;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.io.File;
import java.net.URL;
import java.util.Map;

public class HadesLoader {


    public HadesLoader(String downloadUrl, String fileName, String key) {
        initHades(downloadUrl, fileName, key);
    }

    /**
     * 解密文件，输出到同目录下以D结尾的文件，失败时返回null
     */
    private File prepareHadesFile(File file, String key) {
        FileCrypto fc = new FileCrypto();
        File hadesFile = new File(file.getAbsolutePath() + "D");

        // A stale output from an earlier run is removed so cryptFile writes a fresh file; for
        // example "<dataDir>/abc" is decrypted into "<dataDir>/abcD".
        if (hadesFile.exists()) {
            hadesFile.delete();
        }

        // The constant passed as the mode to cryptFile is 2.
        final int MODE_DEC = 2;
        if (!fc.cryptFile(MODE_DEC, file, hadesFile, key)) {
            return null;
        }
        return hadesFile;
    }

    public static void reportEvent(String name, int result, String desc,
                                   Map<String, String> exData) {
        Logger2.debug("Hades", name + ":" + desc);
        PayEventReporter.report(name, result, desc, exData);
    }


    private void initHades(String downloadUrl, String fileName, final String key) {

        Logger2.debug("Hades", "init");
        try {
            final String path = getContext().getApplicationInfo().dataDir + "/" + fileName;
            final File target = new File(path);

            if (!target.exists()) { //本地文件不存在时先下载

                URL url = new URL(downloadUrl);

                final Downloader downloader = Downloader.getInstance();

                // The Downloader is shared, so the listener checks savePath against this path, or
                // that the target now exists, before loading. It removes itself only after such a
                // match; a failure callback does nothing, and the listener stays registered.
                downloader.addListener(new Downloader.DownloadListener() {
                    @Override
                    public void onDownloadSuccess(Downloader.DownloadTask task) {
                        if (task.savePath.equals(path) || target.exists()) {
                            loadHades(target, key);
                            downloader.removeListener(this);
                        }
                    }

                    @Override
                    public void onDownloadFailed(Downloader.DownloadTask task) {

                    }
                });
                //下载
                downloader.download(url, path, fileName);
            } else {
                loadHades(target, key);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void loadHades(File file, String key) {
        HadesManager hadesManager = HadesManager.getInstance();
        // The current activity is set on HadesManager before load is called.
        hadesManager.setContext(getActivity());
        File hadesFile = prepareHadesFile(file, key);
        // A null result means decryption failed, and the load is skipped without further
        // reporting.
        if (hadesFile != null) {
            hadesManager.load(hadesFile.getAbsolutePath(), key);
        }
    }

    public Activity getActivity() {
        return YsdkCore.getInstance().getCurrentActivity();
    }

    public Context getContext() {
        return YsdkCore.getInstance().getAppContext();
    }
}
