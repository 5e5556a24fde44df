/*
 * Runs APK patch tasks on a two-thread pool through a single shared manager, tracking each active
 * task by the task's patch path. startPatch wraps an ApkPatchTask2 in an ApkPatchTask and a
 * CancelableTask, records it in futureTaskMap and submits it. The manager passes itself to each
 * task as the listener, so tasks report back through onApkPatchProcess and onApkPatchState, which
 * forward to the external listener. If a start arrives for a path whose task is marked cancelled,
 * the request is parked in waitingTaskMap, and onApkPatchState starts it once it finds it under
 * the finishing task's patch id. init must run before startPatch, because it creates the
 * ProgressStore that each task receives.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * apk 补丁包管理器，可以支持多任务
 */
public class ApkPatchManager implements ApkPatchListener {

    private static final String TAG = "xm";

    // 当前上下文
    private Context context;
    // 监听器
    private ApkPatchListener listener;
    // 线程池
    private ApkPatchThreadPoolExecutor threadPool;
    // 进度存磁
    private ProgressStore patchStorage;
    // 路径管理
    private AppVersionInfo pathManager;

    /**
     * Maps a patch path to the one ApkPatchTask2 waiting for a cancelled task with the same key to
     * stop; putIfAbsent keeps the first request that was parked.
     */
    private final ConcurrentHashMap waitingTaskMap;
    /**
     * Maps a patch path to the CancelableTask of its active task; an entry here makes a new start
     * for that path either be refused or be parked.
     */
    private final ConcurrentHashMap futureTaskMap;
    private static ApkPatchManager instance;

    private ApkPatchManager() {
        this.waitingTaskMap = new ConcurrentHashMap();
        this.futureTaskMap = new ConcurrentHashMap();
        // Core and maximum size are both 2, so at most two patches run at once and the rest wait
        // in the unbounded queue.
        this.threadPool = new ApkPatchThreadPoolExecutor(2, 2, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        this.pathManager = new AppVersionInfo();
    }

    /**
     * Lazily creates the instance on the first call; later calls return that same object.
     */
    public static ApkPatchManager getInstance() {
        if (instance == null) {
            instance = new ApkPatchManager();
            ApkPatchLogger.debug(TAG, "this: " + instance);
        }
        return instance;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Follows CancelableTask to ApkPatchTask to ApkPatchTask2 to reach the PatchFile; returns null
     * for an empty key or when no active task is stored under it.
     */
    public PatchFile getPatchInfo(final String key) {
        CancelableTask cancelableTask = null;
        if (!TextUtils.isEmpty(key) && (cancelableTask = (CancelableTask) this.futureTaskMap.get(key)) != null) {
            return cancelableTask.task.task.patch;
        }
        return null;
    }

    public void init(Context context) {
        // The context must be set first, because initAppInfo and the ProgressStore both read
        // this.context.
        this.setContext(context);
        this.pathManager.initAppInfo(this.context);
        this.patchStorage = new ProgressStore(this.context);
        boolean isSuccess = this.patchStorage.deleteExpiredTasks();
        ApkPatchLogger.debug(TAG, "delete finished or expired apk patch task, result = " + isSuccess);
    }

    public void setListener(ApkPatchListener listener) {
        this.listener = listener;
    }

    /**
     * 开始下载补丁
     *
     * @param task 要下载的任务
     */
    public void startPatch(ApkPatchTask2 task) {
        if (task == null) {
            ApkPatchLogger.error(TAG, "startPatch param task == null");
        }
        ApkPatchLogger.debug(TAG, "startPatch called with param " + task.toString());
        boolean isStartSuccess = false;
        // 如果该任务存在
        CancelableTask futureTask = (CancelableTask) this.futureTaskMap.get(task.getPatchPath());
        if (futureTask != null) {
            // 正在取消下载
            if (futureTask.cancelled) {
                ApkPatchLogger.debug(TAG, "waiting last Task for stopping");
                //停掉该任务
                getPatchInfo(task.getPatchPath()).cancel();
                // 放入等待队列里
                waitingTaskMap.putIfAbsent(task.getPatchPath(), task);
                isStartSuccess = true;
            } else {
                // A live task that is not cancelled already owns this path, so the new request is
                // refused and its file is closed below.
                ApkPatchLogger.warn(TAG, "Task has existed1");
                isStartSuccess = false;
            }
        } else {
            // 创建任务
            ApkPatchTask patchTask = new ApkPatchTask(task, this, this.patchStorage);
            CancelableTask cancelableTask = new CancelableTask(patchTask);
            // The task is registered before execute, so its entry is present by the time the
            // running task reports back and removes it; on rejection it is taken out again.
            futureTaskMap.put(task.getPatchPath(), cancelableTask);
            try {
                // 开始下载
                threadPool.execute(cancelableTask);
                isStartSuccess = true;
            } catch (RejectedExecutionException e) {
                // 如果线程池满了
                ApkPatchLogger.error(TAG, "mApkPatchThreadPool is full.");
                futureTaskMap.remove(task.getPatchPath());
                // Rejection is reported to the listener as state 8 with error -32, which is the
                // same end state that onApkPatchState handles for finished tasks.
                listener.onApkPatchState(task, 8, -32, null);
            }
        }
        // 失败关闭文件
        if (!isStartSuccess) {
            try {
                task.patch.close();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Both switches are static fields on ApkPatchLogger, so they affect all logging, not only this
     * manager.
     */
    public void setDebug(boolean enabled, boolean canWriteFile) {
        ApkPatchLogger.logEnabled = enabled;
        ApkPatchLogger.fileLogEnabled = canWriteFile;
    }

    /**
     * 初始化上下文
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void cleanPatchFile(String appTag) {
        // Only stores appTag in the AppVersionInfo; no file is touched here.
        pathManager.setAppTag(appTag);
    }


    public void prepareDir(String appChannel) {
        // Only stores the channel in the AppVersionInfo; no directory is created here.
        pathManager.setAppChannel(appChannel);
    }

    @Override
    public void onApkPatchProcess(ApkPatchTask2 task, int downloadSize, int totalSize) {
        if (listener != null) {
            listener.onApkPatchProcess(task, downloadSize, totalSize);
        }
    }

    @Override
    public void onApkPatchState(ApkPatchTask2 task, int patchState, int errorCode, String errorMsg) {
        ApkPatchLogger.debug(TAG, "onApkPatchState, state = "
                + patchState + " errorCode = " + errorCode + " errorMsg = " + errorMsg + "\n task = " + task.toString());
        switch (patchState) {
            case 4:
            case 6:
                ApkPatchLogger.info(TAG, "remove future task from mApkFutureTaskMap as the task pause|cancel");
                futureTaskMap.remove(task.patch.getId());
                ApkPatchTask2 waitingTask = (ApkPatchTask2) waitingTaskMap.get(task.patch.getId());
                // 判断是否有等待的任务
                if (waitingTask != null) {
                    ApkPatchLogger.debug(TAG, "start a waiting task");
                    waitingTaskMap.remove(task.patch.getId());
                    // The entry was removed just above, so this call takes the branch that creates
                    // a fresh task. When a parked task is started this way, the listener is not
                    // told about the pause or cancel.
                    startPatch(waitingTask);
                } else {
                    if (listener != null) {
                        listener.onApkPatchState(task, patchState, errorCode, errorMsg);
                    }
                }
                break;
            case 7:
            case 8:
                ApkPatchLogger.info(TAG, "remove future task from mApkFutureTaskMap as the task end");
                futureTaskMap.remove(task.patch.getId());
                if (listener != null) {
                    listener.onApkPatchState(task, patchState, errorCode, errorMsg);
                }
                break;
            default:
                break;
        }
    }
}
