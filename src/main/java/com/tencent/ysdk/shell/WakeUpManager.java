/*
 * Records each wake-up in DebugConfigStore and hands the wake-up work to the shared TaskExecutor.
 * wakeUp checks the parameter first, and only then stores the incremented count with the current
 * time and queues a WakeUpTask.
 */
package com.tencent.ysdk.shell;

/**
 * 唤醒统一管理器
 */
public class WakeUpManager {

    private static volatile WakeUpManager sInstance;

    /** 任务管理器 */
    private TaskExecutor mCache =  TaskExecutor.getInstance();

    private WakeUpManager() {
    }

    /**
     * 获取单例对象
     *
     * @return WakeUpManager
     */
    public static WakeUpManager getInstance() {
        // Double-checked locking on the volatile field creates one instance even when threads
        // race.
        if (sInstance == null) {
            synchronized (WakeUpManager.class) {
                if (sInstance == null) {
                    sInstance = new WakeUpManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 保存唤醒信息
     *
     * @param count 唤醒次数
     */
    void saveWakeUpInfo(int count) {

        Logger2.info("YSDK WakeUp", "update wakeUp info " + count);

        // 刷新唤醒时间戳和次数
        DebugConfigStore.putLong("KEY_LAST_WAKE_TIME_STAMP", System.currentTimeMillis());
        DebugConfigStore.putInt("KEY_LAST_WAKE_COUNT", count);

    }

    /**
     * 唤醒
     *
     * @param param 唤醒参数
     */
    public boolean wakeUp(WakeUpParameter param) {

        Logger2.info("YSDK WakeUp", "wakeUp");

        if (!param.needWakeUp()) {
            return false;
        }


        // The stored count is the parameter's count plus one, so 2 becomes 3, and it is written
        // before the task is queued.
        saveWakeUpInfo(param.getCount() + 1);

        wakeUpInner(param);

        return true;
    }

    /**
     * 执行唤醒逻辑
     *
     * @param param 唤醒参数
     */
    void wakeUpInner(WakeUpParameter param) {

        Logger2.info("YSDK WakeUp", "wakeUpInner");

        mCache.execute(new WakeUpTask(param));

    }
}
