package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.module.stat.IDelayReportApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the reports made before the SDK has started (e.g. the cold-launch report) and sends them
 * once init has synced; later reports go at once.
 */
public class CloudSyncManager implements IDelayReportApi {
    private static final CloudSyncManager INSTANCE = new CloudSyncManager();

    private final List<DelayReport> pending = new ArrayList<DelayReport>();
    private boolean synced = false;

    public static CloudSyncManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void addDelayReport(DelayReport report) {
        synchronized (pending) {
            if (!synced) {
                pending.add(report);
                return;
            }
        }
        TaskExecutor.getInstance().post(report);
    }

    /**
     * Called when init is done: sends what was held.
     */
    public void sync() {
        List<DelayReport> reports;
        synchronized (pending) {
            synced = true;
            reports = new ArrayList<DelayReport>(pending);
            pending.clear();
        }
        for (DelayReport report : reports) {
            TaskExecutor.getInstance().post(report);
        }
    }
}
