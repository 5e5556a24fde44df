/*
 * Wraps an ApkPatchTask in a FutureTask so that cancelling the future first pauses the patch task
 * and then cancels the future itself.
 */
package com.tencent.ysdk.shell;

import java.util.concurrent.FutureTask;

public class CancelableTask extends FutureTask {
    public boolean cancelled = false;
    public ApkPatchTask task;

    public CancelableTask(ApkPatchTask apkpatchtask) {
        super(apkpatchtask);
        task = apkpatchtask;
    }

    @Override
    public boolean cancel(boolean flag) {
        task.pause();
        return super.cancel(flag);
    }
}
