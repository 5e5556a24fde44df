/*
 * Runnable posted by NetworkErrorCallback that, when run, shows a short network-error toast on
 * that callback's activity.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

import android.widget.Toast;

class NetworkErrorToast implements Runnable {
    final NetworkErrorCallback callback;

    NetworkErrorToast(NetworkErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.activity, "网络异常", Toast.LENGTH_SHORT).show();
    }
}
