package com.tencent.ysdk.module.stat;

/**
 * Holds reports back until the SDK can send them.
 */
public interface IDelayReportApi {
    /**
     * The report is held back, so its effect may not have happened when this returns.
     */
    void addDelayReport(DelayReport report);
}
