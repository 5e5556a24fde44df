package com.tencent.ysdk.shell;

/** Another name callers submit background work through: TaskExecutor's pool. */
public class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * Tasks run on TaskExecutor's shared daemon pool, with no ordering between them.
     */
    public void submit(Runnable task) {
        TaskExecutor.getInstance().execute(task);
    }
}
