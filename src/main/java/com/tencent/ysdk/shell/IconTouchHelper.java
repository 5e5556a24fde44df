package com.tencent.ysdk.shell;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Turns touches on the floating icon into drag and click callbacks and keeps points clear of the
 * notch.
 */
public interface IconTouchHelper {
    void onTouch(View view, MotionEvent event);

    void setLayoutParams(WindowManager.LayoutParams windowParams);

    Rect getNotchRect();

    void checkNotch(View view, Point point);

    void checkNotchReversed(View view, Point point);

    void setNotchSupported(boolean supported);

    interface TouchListener {
        void onTouchStart();

        void onMove(int x, int y);

        void onRelease(int x, int y, int edge);

        void onCancel();

        void onClick(View view);
    }
}
