/*
 * Network change events; NetworkMonitor forwards only changes between connected and lost.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

public interface UpdateCallback2 {

    void onNetworkConnected();

    void onNetworkLost();
}
