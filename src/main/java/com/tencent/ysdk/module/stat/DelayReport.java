package com.tencent.ysdk.module.stat;

/**
 * A report to send later, once the SDK is ready to send it.
 */
public class DelayReport implements Runnable {
    private final Runnable task;

    public DelayReport(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        // A null task makes run do nothing instead of throwing.
        if (task != null) {
            task.run();
        }
    }
}
