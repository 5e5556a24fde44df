package com.tencent.ysdk.shell;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Opens the full-screen picture pager on an activity and hands it, with the pictures, to the
 * callback.
 */
public class FullScreenPicLoader {
    private final Activity activity;
    private ResultCallback callback;

    public FullScreenPicLoader(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /** Shows pics (URLs) starting at index startIndex. */
    public void show(final ArrayList pics, final int startIndex) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FullScreenView view = new FullScreenView(activity);
                view.show(callback);
                callback.onResult(view, pics, startIndex);
            }
        });
    }
}
