package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * One play-time report for /hope/judgeTiming: fact type 11 start, 12 periodic, 13 end.
 */
public class GameDurationReportData {
    public int factType;
    /** Seconds played since the last report. */
    public int duration;
    /** 1 while the user plays as a visitor. */
    public int visitorSwitch;
    public ePlatform platform;
    public String openId = "";
    public String context = "";
}
