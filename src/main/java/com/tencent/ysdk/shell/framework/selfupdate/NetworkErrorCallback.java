/*
 * Reacts to network changes for the self-update flow: losing the connection posts a network-error
 * toast 1.5 seconds later, while regaining it does nothing.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

import android.app.Activity;

import com.tencent.ysdk.shell.TaskExecutor;

class NetworkErrorCallback implements UpdateCallback2 {
    final Activity activity;

    NetworkErrorCallback(SelfUpdateManager sf, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onNetworkConnected() {
    }

    @Override
    public void onNetworkLost() {
        // 断网，提示用户网络异常
        TaskExecutor.getInstance().postDelayed(new NetworkErrorToast(this), 1500);
    }
}
