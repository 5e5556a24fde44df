package com.tencent.ysdk.shell;

/**
 * The network state NetUtil detected: kind, whether it goes through a WAP proxy, operator code,
 * network type name and the Wi-Fi access point's BSSID.
 */
public class NetInfo {
    /**
     * These defaults hold until detection runs: UN_DETECT and empty strings, never null.
     */
    public ApnType apn = ApnType.UN_DETECT;
    public boolean isWap = false;
    public String networkOperator = "";
    public String networkType = "";
    public String wifiBssid = "";
}
