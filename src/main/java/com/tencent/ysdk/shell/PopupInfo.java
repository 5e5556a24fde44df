/*
 * Mutable bean for one splash ad, filled through its setters and read back through its getters.
 */
package com.tencent.ysdk.shell;

/**
 * The splash ad of /ad/getadinfo: picture, link, and the time span (seconds) it runs in.
 */
public class PopupInfo {
    /**
     * Both strings start empty rather than null.
     */
    private String picUrl = "";
    private String action = "";
    /**
     * Both times stay 0 until they are set, so an unset span runs from 0 to 0.
     */
    private long startTime;
    private long endTime;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
