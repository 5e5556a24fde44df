package com.tencent.ysdk.shell;

import android.view.WindowManager;

/**
 * Moves the icon window while a message is shown beside it; holds the window's layout params.
 */
public class MessageAnimator {
    private final WindowManager.LayoutParams layoutParams;

    /**
     * Keeps the caller's params object itself, so both see every change.
     */
    public MessageAnimator(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }
}
