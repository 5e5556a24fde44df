package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Shows the SDK's dialogs on the main thread and queues UI work there.
 */
public class DialogUtils {

    /** Shows the dialog on the main thread (now, when called there). */
    public static void show(final Dialog dialog) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showSafely(dialog);
            }
        });
    }

    public static void showDialog(Dialog dialog) {
        show(dialog);
    }

    /**
     * Shows the dialog unless its activity is gone; returns whether it is showing. Call on the
     * main thread.
     */
    public static boolean showSafely(Dialog dialog) {
        if (dialog == null) {
            return false;
        }
        Activity owner = findActivity(dialog.getContext());
        if (owner != null && (owner.isFinishing() || owner.isDestroyed())) {
            Logger2.warn("YSDK", "dialog not shown: its activity is finishing");
            return false;
        }
        try {
            dialog.show();
            return dialog.isShowing();
        } catch (RuntimeException e) {
            Logger2.error("YSDK", "dialog show failed: " + e);
            return false;
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Queues the task on the main thread, after what is already queued there. */
    public static void execute(Runnable task) {
        TaskExecutor.getInstance().post(task);
    }

    public static void runOnMainThread(Runnable task) {
        TaskExecutor.getInstance().runOnMainThread(task);
    }

    public static void runOnUiThread(Runnable task) {
        TaskExecutor.getInstance().runOnMainThread(task);
    }
}
