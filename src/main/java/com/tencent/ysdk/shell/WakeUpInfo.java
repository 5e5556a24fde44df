package com.tencent.ysdk.shell;

/**
 * When YYB was last woken up (ms) and how many times that day.
 */
public class WakeUpInfo {
    private final long lastTime;
    private final int count;

    /**
     * count is kept as given; nothing here resets it when the day changes.
     */
    public WakeUpInfo(long lastTime, int count) {
        this.lastTime = lastTime;
        this.count = count;
    }

    public long getLastTime() {
        return lastTime;
    }

    public int getCount() {
        return count;
    }
}
