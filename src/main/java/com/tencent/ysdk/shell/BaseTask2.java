package com.tencent.ysdk.shell;

/**
 * A periodic task BackgroundTaskManager runs under its name (one task per name). The first run
 * comes getNextInterval() seconds after it is added, then one every getInterval() seconds until
 * it is removed or cancelled.
 */
public abstract class BaseTask2 {
    private final String name;

    public BaseTask2(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Seconds between two runs. */
    public int getInterval() {
        return 60;
    }

    /** Seconds before the first run; asked after getInterval. */
    protected int getNextInterval() {
        return getInterval();
    }

    protected int getPriority() {
        return 0;
    }

    public void execute() {
        onExecute();
    }

    public void onExecute() {
    }

    /** Stops the task: BackgroundTaskManager drops it. */
    public void cancel() {
        BackgroundTaskManager.getInstance().removeTask(name, this);
    }
}
