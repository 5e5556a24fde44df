/*
 * Schedules named BaseTask2 jobs on one daemon thread. addTask first cancels any task held under
 * the same name, then schedules the new one with its delay and period. The two maps stay in step
 * by name, and every method that touches them is synchronized on this manager.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's periodic tasks (auto login, game duration ...) on one background thread, kept
 * by name: adding a task under a name already held replaces the old one.
 */
public class BackgroundTaskManager {
    private static volatile BackgroundTaskManager instance;

    /**
     * One thread, so tasks never overlap, and a slow task delays all the others.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(TaskExecutor.DAEMON);
    private final Map<String, BaseTask2> tasks = new HashMap<>();
    private final Map<String, ScheduledFuture<?>> futures = new HashMap<>();

    private BackgroundTaskManager() {
    }

    public static BackgroundTaskManager getInstance() {
        if (instance == null) {
            synchronized (BackgroundTaskManager.class) {
                if (instance == null) {
                    instance = new BackgroundTaskManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addTask(final BaseTask2 task) {
        removeTask(task.getName());
        // The period is at least 1 second, e.g. getInterval 0 gives 1. The first delay is never
        // negative, e.g. getNextInterval -5 gives 0.
        int period = Math.max(1, task.getInterval());
        int delay = Math.max(0, task.getNextInterval());
        Logger2.debug("YSDK", "addTask " + task.getName() + " delay=" + delay + " period=" + period);
        tasks.put(task.getName(), task);
        // Fixed delay: each run starts period seconds after the previous run has finished.
        futures.put(task.getName(), scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // An exception escaping the runnable would stop every later run of the task, so
                // each one is caught and logged.
                try {
                    task.execute();
                } catch (Exception e) {
                    Logger2.error("YSDK", "task " + task.getName() + " failed: " + e);
                }
            }
        }, delay, period, TimeUnit.SECONDS));
    }

    public synchronized BaseTask2 getTask(String name) {
        return tasks.get(name);
    }

    public synchronized void removeTask(String name) {
        tasks.remove(name);
        ScheduledFuture<?> future = futures.remove(name);
        if (future != null) {
            // cancel(false) lets a run already in progress finish; only later runs are stopped.
            future.cancel(false);
        }
    }

    /** Removes the named task only while it is still this one. */
    synchronized void removeTask(String name, BaseTask2 task) {
        // Compares by identity, so an old instance that was already replaced under the same name
        // leaves the new one scheduled.
        if (tasks.get(name) == task) {
            removeTask(name);
        }
    }
}
