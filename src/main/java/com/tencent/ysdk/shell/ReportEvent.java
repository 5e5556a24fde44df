/*
 * Holds the timing of one reported event, keyed by an EventKey: start, latest start, end and cost
 * times, each set and read by callers, plus toString for logs. It does no arithmetic, so the cost
 * time is whatever a caller stores.
 */
package com.tencent.ysdk.shell;

public class ReportEvent {
    private long costTime;
    private long endTime;
    private EventKey key;
    private long latestStartTime;
    private long startTime;

    public ReportEvent(EventKey key2) {
        this.key = key2;
    }

    public long getCostTime() {
        return this.costTime;
    }

    public void setCostTime(long costTime2) {
        this.costTime = costTime2;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime2) {
        this.endTime = endTime2;
    }

    public long getLatestStartTime() {
        return this.latestStartTime;
    }

    public void setLatestStartTime(long latestStartTime2) {
        this.latestStartTime = latestStartTime2;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime2) {
        this.startTime = startTime2;
    }

    @Override
    public String toString() {
        return "Event [key=" + this.key + ", startTime=" + this.startTime + ", endTime=" + this.endTime + ", costTime=" + this.costTime + ", latestStartTime=" + this.latestStartTime + "]";
    }
}
