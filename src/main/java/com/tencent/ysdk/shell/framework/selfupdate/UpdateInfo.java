package com.tencent.ysdk.shell.framework.selfupdate;

/**
 * Holds one check result: state, APK size and version. State is the only mutable field, updated by
 * the manager's download callbacks.
 */
public class UpdateInfo {
    private long apkSize;
    // 版本名
    private String versionName;

    private int versionCode;

    private DownloadState state = DownloadState.unknow;

    /**
     * The manager passes the new APK size as apkSize, which formatApkSize later shows in the
     * dialog.
     */
    public UpdateInfo(DownloadState state, long apkSize, long patchSize, String downloadUrl, String versionName, int versionCode) {
        this.state = state;
        this.apkSize = apkSize;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public DownloadState getState() {
        return state;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
