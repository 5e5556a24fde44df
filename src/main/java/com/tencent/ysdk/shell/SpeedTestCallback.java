package com.tencent.ysdk.shell;

/**
 * Progress and result of a speed test: delay in ms, loss and high-latency rates in percent.
 */
public interface SpeedTestCallback {
    void onResult(float delay, float lossRate, float highLatency);

    /**
     * delay is in ms, as in onResult; progressPercent is a percentage.
     */
    void onProgress(float delay, int progressPercent);

    void onError(Exception e);
}
