// Stand-in for the self-update SDK's com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo: the
// answer of an update check. status 0 answered, 1 failed; updateMethod 0 none, 1 whole APK,
// 2 patch, -1 unknown.
package com.tencent.tmselfupdatesdk.model;

public class TMSelfUpdateUpdateInfo {
    public String versionname = "";
    public int versioncode;
    private final int status;
    private final int updateMethod;
    private final long newApkSize;
    private final long patchSize;
    private final String updateDownloadUrl;

    public TMSelfUpdateUpdateInfo(int status, int updateMethod, long newApkSize, long patchSize, String updateDownloadUrl) {
        this.status = status;
        this.updateMethod = updateMethod;
        this.newApkSize = newApkSize;
        this.patchSize = patchSize;
        this.updateDownloadUrl = updateDownloadUrl;
    }

    public int getStatus() {
        return status;
    }

    public int getUpdateMethod() {
        return updateMethod;
    }

    public long getNewApkSize() {
        return newApkSize;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public String getUpdateDownloadUrl() {
        return updateDownloadUrl;
    }

    @Override
    public String toString() {
        return "TMSelfUpdateUpdateInfo{status=" + status + ", updateMethod=" + updateMethod + ", versionname=" + versionname
                + ", versioncode=" + versioncode + ", newApkSize=" + newApkSize + ", patchSize=" + patchSize
                + ", url=" + updateDownloadUrl + "}";
    }
}
