/*
 * Pairs a timestamp with a count and prints them as timestamp;count, e.g. 1000 and 3 give 1000;3.
 */
package com.tencent.ysdk.shell;

public final class TimestampedCount {
    public long timestamp = 0;
    public int count = 0;

    public TimestampedCount(long lImpress, int iClick) {
        timestamp = lImpress;
        count = iClick;
    }

    @Override
    public final String toString() {
        return (new StringBuilder()).append(timestamp).append(";").append(count).toString();
    }
}
