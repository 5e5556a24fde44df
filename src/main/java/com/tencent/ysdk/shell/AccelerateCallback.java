package com.tencent.ysdk.shell;

/**
 * Receives the network type (0 none, 1 WiFi, 2 mobile) and its strength level (1 to 5, 0 unknown).
 */
public interface AccelerateCallback {
    /**
     * queryNetworkInfo calls this once, on the thread that called it.
     */
    void onNetworkInfo(int netType, int netStrength);
}
