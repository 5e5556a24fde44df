package com.tencent.ysdk.shell;

import android.content.Context;
import android.widget.Toast;

import com.tencent.ysdk.framework.YSDKInitProvider;

/** Short toasts from any thread, shown on the main thread with the app context. */
public class ToastHelper {

    public static void show(final String text) {
        final Context ctx = YSDKInitProvider.getApplicationContext();
        // Nothing is shown without a context, or for null or empty text.
        if (ctx == null || StringUtils.isEmpty(text)) {
            return;
        }
        // Called on the main thread, the toast is made at once; from other threads it is posted.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
