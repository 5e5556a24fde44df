package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * A cloud login the server accepted: the launch account it was made for, the pf and pf key the
 * server gave, and when it finished.
 */
public class ReportInfo {
    private final AccountInfo cgInfo;
    private final String pf;
    private final String pfKey;
    /**
     * Set when the object is made, in milliseconds since the epoch.
     */
    private final long timeMillis = System.currentTimeMillis();

    public ReportInfo(AccountInfo cgInfo, String pf, String pfKey) {
        this.cgInfo = cgInfo;
        this.pf = pf;
        this.pfKey = pfKey;
    }

    public AccountInfo getCgInfo() {
        return cgInfo;
    }

    /**
     * These getters read through to cgInfo, so a null cgInfo makes them throw.
     */
    public int getLoginMode() {
        return cgInfo.getLoginMode();
    }

    public String getOpenId() {
        return cgInfo.getOpenId();
    }

    public String getAccessToken() {
        return cgInfo.getAccessToken();
    }

    public String getPf() {
        return pf;
    }

    public String getPfKey() {
        return pfKey;
    }

    public ePlatform getPlatform() {
        return cgInfo.getPlatform();
    }

    public long getTimeMillis() {
        return timeMillis;
    }
}
