/*
 * Periodic task that reports how many seconds the game ran since the last report. execute measures
 * elapsed time from startTime, resets startTime, then enqueues a JudgeTimingRequest built from the
 * current login record and the callback given to the constructor. startTime starts at construction
 * time, in whole seconds.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * 上报游戏时长的任务
 */
public class GameDurationTask
        extends BaseTask2
{
    private AntiAddictModule.TimeLimitCallback callback;
    private boolean isExit = false;
    private long startTime = System.currentTimeMillis() / 1000L;

    public GameDurationTask(AntiAddictModule.TimeLimitCallback callback, boolean isExit)
    {
        super("YSDKGameDuration");
        this.callback = callback;
        this.isExit = isExit;
    }

    @Override
    public int getInterval()
    {
        // Every 5 minutes; the priority is fixed per task class.
        return 5 * 60;
    }

    @Override
    protected int getPriority()
    {
        return 0;
    }

    @Override
    public void execute()
    {
        int dret = getElapsedSeconds();

        // Reset before the request is built so that the next interval is measured from this
        // report, not from the previous one.
        startTime = System.currentTimeMillis() / 1000L;

        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();

        GameDurationReportData reportData = new GameDurationReportData();
        reportData.factType = 12;
        reportData.platform = ePlatform.getEnum(loginRet.platform);
        reportData.openId = loginRet.open_id;
        reportData.duration = dret;
        // isExit is sent as 1 or 0.
        reportData.visitorSwitch = (this.isExit ? 1 : 0);

        JudgeTimingRequest request = new JudgeTimingRequest(reportData, this.callback);
        HttpRequestDispatcher.getInstance().enqueue(request);
    }

    // 距上次上报经过的秒数，最多 300
    public int getElapsedSeconds()
    {
        // E.g. startTime 1000 and now 1420 give 420, which is capped to 300, the same length as
        // the interval.
        int dret = (int) (System.currentTimeMillis() / 1000L - this.startTime);
        if (dret >= 300) {
            dret = 300;
        }
        return dret;
    }
}
