package com.tencent.ysdk.shell;

/** One download source (feature key) a DownloadReport line tells about. */
public class DownloadItem {
    public String featureName = "";
    public boolean selected;
}
