// Stand-in for the self-update SDK's com.tencent.tmselfupdatesdk.ITMSelfUpdateListener: the update
// check's answer and the new APK's download.
package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public interface ITMSelfUpdateListener {
    void onUpdateInfoReceived(TMSelfUpdateUpdateInfo info);

    void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen);

    /** state: 100 done, 101 started, 102 failed, 103 composing a patch, 104 composing failed. */
    void onDownloadAppStateChanged(int state, int errorCode, String errorMsg);
}
