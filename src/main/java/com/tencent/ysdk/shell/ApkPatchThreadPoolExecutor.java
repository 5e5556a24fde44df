/*
 * Runs submitted tasks on a pool of named, non-daemon, normal-priority threads and keeps a shared
 * list of the tasks currently executing. beforeExecute adds each task to that list and pushes the
 * new list size into every listed task. afterExecute, for a CancelableTask that completed without
 * a thrown exception, reads its future result, logs a null result with the captured cause, drops
 * the task from the list and calls its state-change notification. Any other runnable, or any run
 * that ended with a throwable, is only logged as an error.
 */
package com.tencent.ysdk.shell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ApkPatchThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Written by worker threads in beforeExecute and afterExecute, so the list is wrapped to
     * synchronize each add, remove and size call.
     */
    private List runningTasks = Collections.synchronizedList(new ArrayList());

    public ApkPatchThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue workQueue) {
        // AbortPolicy makes execute throw RejectedExecutionException once the queue is full and
        // the maximum thread count is busy.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new ApkPatchThreadPoolExecutor.NamedThreadFactory("apkpatch"), new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * Sends the current number of tracked tasks to every tracked task; each element is cast to
     * CancelableTask, so any other runnable in the list throws here.
     */
    private void updateQueueSize() {
        Iterator iterator = this.runningTasks.iterator();

        while(iterator.hasNext()) {
            Runnable runnable = (Runnable)iterator.next();
            CancelableTask task = (CancelableTask)runnable;
            task.task.setQueueSize(this.runningTasks.size());
        }

    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Future-style tasks catch their own exceptions internally, so t is normally null and a
        // failure shows up only through get() below.
        if(r instanceof CancelableTask && t == null) {
            CancelableTask task = (CancelableTask)r;
            Object result = null;

            try {
                // The task has already finished, so get() returns without blocking; an
                // ExecutionException is unwrapped to its cause.
                result = ((Future)r).get();
            } catch (CancellationException e) {
                t = e;
            } catch (ExecutionException e) {
                t = e.getCause();
            } catch (InterruptedException e) {
                t = e;
            }

            if(result == null) {
                ((Throwable)t).printStackTrace();
                ApkPatchLogger.warn("ApkPatchThreadPoolExecutor", "result == null, exception: " + ((Throwable)t).getClass().getSimpleName());
            }

            this.runningTasks.remove(task);
            task.task.notifyStateChanged();
        } else {
            ApkPatchLogger.error("ApkPatchThreadPoolExecutor", "r: " + r);
            ApkPatchLogger.error("ApkPatchThreadPoolExecutor", "t: " + t);
        }

    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // Added before the size update so the count includes the task now starting, e.g. two tasks
        // already running makes every task see 3.
        this.runningTasks.add(r);

        try {
            // Any exception is swallowed so a failed size update never stops the task from
            // running.
            this.updateQueueSize();
        } catch (Throwable e) {
            ;
        }

    }

    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * Static, so each factory instance gets its own pool number: the first gives
         * "pool-apkpatch1-thread-", the second "pool-apkpatch2-thread-".
         */
        private static final AtomicInteger poolSeq = new AtomicInteger(1);
        private final AtomicInteger threadSeq = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        NamedThreadFactory(String prefix) {
            SecurityManager s = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, else the group of
            // the thread creating the factory.
            this.group = s != null?s.getThreadGroup():Thread.currentThread().getThreadGroup();
            this.namePrefix = "pool-" + prefix + poolSeq.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // Names run "pool-apkpatch1-thread-1", "-2" and so on; a stack size of 0 leaves the
            // platform default.
            Thread t = new Thread(this.group, r, this.namePrefix + this.threadSeq.getAndIncrement(), 0L);
            // Threads inherit daemon status and priority from their creator, so both are reset:
            // non-daemon, and priority 5 (Thread.NORM_PRIORITY).
            if(t.isDaemon()) {
                t.setDaemon(false);
            }

            if(t.getPriority() != 5) {
                t.setPriority(5);
            }

            return t;
        }
    }

}
