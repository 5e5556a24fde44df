package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's threads. post/postDelayed/runOnMainThread run on the main thread; execute and
 * executeDelayed on a background pool. getLooper(0) is the main looper; any other index names a
 * worker thread (1 work, 2 http ...) made on first use and kept.
 */
public class TaskExecutor {
    private static volatile TaskExecutor instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached pool: each task starts at once on an idle or new thread, with no ordering between
     * tasks.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(DAEMON);
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(DAEMON);
    /**
     * Slots for looper ids 1 to 7. Slot 0 is unused because id 0 is the main looper; ids outside 0
     * to 7 throw.
     */
    private final Looper[] loopers = new Looper[8];

    /** The SDK's threads never keep the host's process alive. */
    static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // All pool and scheduler threads share this name.
            Thread t = new Thread(r, "YSDK-worker");
            t.setDaemon(true);
            return t;
        }
    };

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so two callers cannot start two threads for the same id. The thread is never
     * quit, so its looper lives as long as the process.
     */
    public synchronized Looper getLooper(int id) {
        if (id == 0) {
            return Looper.getMainLooper();
        }
        if (loopers[id] == null) {
            HandlerThread thread = new HandlerThread("YSDK-looper-" + id);
            thread.setDaemon(true);
            thread.start();
            loopers[id] = thread.getLooper();
        }
        return loopers[id];
    }

    public void post(Runnable task) {
        mainHandler.post(task);
    }

    public void postDelayed(Runnable task, long delayMs) {
        mainHandler.postDelayed(task, delayMs);
    }

    /** Runs at once when called on the main thread, else posts there. */
    public void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public void runOnUiThread(Runnable task) {
        runOnMainThread(task);
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    public void runInBackground(Runnable task) {
        pool.execute(task);
    }

    /**
     * The scheduler thread only hands the task to the pool, so a long task does not hold up later
     * delayed ones.
     */
    public void executeDelayed(final Runnable task, long delayMs) {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                pool.execute(task);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
