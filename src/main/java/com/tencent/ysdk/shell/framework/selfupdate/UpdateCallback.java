/*
 * Result callback for an update run: start, success with a ManagerState, or failure with
 * UpdateInfo.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

public interface UpdateCallback {
    void onStart();

    void onSuccess(ManagerState state);

    void onFailure(UpdateInfo updateInfo);
}
