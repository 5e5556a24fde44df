package com.tencent.ysdk.shell;

/** The network a download ran on (type as NetUtil names it, -1 unknown). */
public class NetworkInfo2 {
    private final int netType;

    /**
     * The type is fixed at construction.
     */
    public NetworkInfo2(int netType) {
        this.netType = netType;
    }

    public int getNetType() {
        return netType;
    }
}
