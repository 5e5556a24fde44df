/*
 * A phase works like this: the caller sets expected, submits tasks with execute (or counts them
 * with skip), then blocks in waitCompletion or awaitCompletion. The wait ends when done reaches
 * expected or the executor is shut down. The counters and the stopped flag are guarded by this
 * object's monitor, which also carries the wake-ups.
 */
package com.tencent.ysdk.shell;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs the patch worker tasks on two threads and counts finished (or skipped) tasks of the
 * current phase; each finished task is told the count so far.
 */
public class TaskExecutor2 {
    private final ExecutorService pool = Executors.newFixedThreadPool(2);
    private int expected;
    private int done;
    private boolean stopped;

    public TaskExecutor2(int expected) {
        this.expected = expected;
    }

    public synchronized void setExpected(int expected) {
        this.expected = expected;
        // Resets done so that the next phase counts from zero.
        this.done = 0;
    }

    public void execute(final BaseTask task) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                // onProgress runs on the pool thread, after the count is raised, with the new
                // total.
                task.onProgress(finishOne());
            }
        });
    }

    public void skip() {
        finishOne();
    }

    private synchronized int finishOne() {
        done++;
        // Wakes every waiter so it can recheck the count against expected.
        notifyAll();
        return done;
    }

    public synchronized void waitCompletion() throws InterruptedException {
        // The loop rechecks after each wake-up, and stopped releases waiters even when the phase
        // is incomplete.
        while (done < expected && !stopped) {
            wait();
        }
    }

    public synchronized boolean awaitCompletion(long timeout, TimeUnit unit) throws InterruptedException {
        long end = System.currentTimeMillis() + unit.toMillis(timeout);
        while (done < expected && !stopped) {
            // The remaining time is recomputed after every wake-up; for example, with a 5 s
            // timeout and a wake-up at 2 s, the next wait is about 3 s. The method returns false
            // only when time runs out first.
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    public synchronized void shutdown() {
        pool.shutdown();
        // shutdown lets queued tasks finish but releases waiters at once.
        stopped = true;
        notifyAll();
    }

    public synchronized void shutdownNow() {
        pool.shutdownNow();
        stopped = true;
        notifyAll();
    }

    public void cancelAll() {
        shutdownNow();
    }

    public boolean isShutdown() {
        return pool.isShutdown();
    }
}
