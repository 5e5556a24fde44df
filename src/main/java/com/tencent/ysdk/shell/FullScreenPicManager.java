/*
 * Process-wide holder that shows a list of full-screen pictures on the most recently supplied
 * activity. Each show call builds a new loader bound to that activity, wires a new presenter as
 * its callback and starts the display with the given timer.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;

import java.util.ArrayList;

public class FullScreenPicManager {
    public static        String TAG      = "FullScreenPic";
    private static volatile FullScreenPicManager instance;
    /**
     * The first getInstance call stores its argument even when it is null.
     */
    private       Activity activity;
    private FullScreenPicLoader picLoader;
    private FullScreenPicPresenter picCallback;

    private FullScreenPicManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Later calls return the same instance, now holding the activity passed in (when it is
     * not null).
     */
    public synchronized static FullScreenPicManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new FullScreenPicManager(activity);
        } else if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    public void showFullScreenPic(ArrayList picList, int timer) {
        picLoader = new FullScreenPicLoader(activity);
        picCallback = new FullScreenPicPresenter();
        picLoader.setCallback(picCallback);
        picLoader.show(picList, timer);
    }

}
