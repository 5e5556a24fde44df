// Stand-in for the self-update SDK's com.tencent.tmselfupdatesdk.YYBDownloadListener: the download
// of the app store (YYB) that then updates the app.
package com.tencent.tmselfupdatesdk;

public interface YYBDownloadListener {
    void onDownloadYYBProgressChanged(String url, long receivedLen, long totalLen);

    /** state 4: downloaded. */
    void onCheckDownloadYYBState(String url, int state, long receivedLen, long totalLen);

    /** state: 4 downloaded, 11 install begun, 12 installed. */
    void onDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg);
}
