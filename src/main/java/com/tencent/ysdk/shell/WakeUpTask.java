/*
 * Sends the wake-up broadcast to the app store package, trying again after an exception until the
 * attempt limit is used up.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Wakes YYB up by sending it a package-targeted broadcast, trying up to the parameter's limit.
 */
public class WakeUpTask implements Runnable {
    static final String ACTION_WAKE_UP = "com.tencent.android.qqdownloader.action.WAKE_UP";
    private final WakeUpParameter param;

    public WakeUpTask(WakeUpParameter param) {
        this.param = param;
    }

    @Override
    public void run() {
        // Math.max(1, ...) still gives a limit of 0 or below one attempt, while a limit of 3
        // allows up to three.
        for (int i = 0; i < Math.max(1, param.getLimit()); i++) {
            try {
                Intent intent = new Intent(ACTION_WAKE_UP);
                intent.setPackage(YybVersionHelper.YYB_PACKAGE);
                // The sending app's package name goes along as the "from" extra.
                intent.putExtra("from", YsdkCore.getInstance().getAppContext().getPackageName());
                YsdkCore.getInstance().getAppContext().sendBroadcast(intent);
                Logger2.info("YSDK WakeUp", "wake up sent");
                // The first send that raises no exception ends the task, so at most one broadcast
                // goes out per run.
                return;
            } catch (Exception e) {
                Logger2.info("YSDK WakeUp", "wake up failed " + e.getMessage());
            }
        }
    }
}
