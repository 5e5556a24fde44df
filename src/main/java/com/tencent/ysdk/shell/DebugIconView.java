/*
 * Shows a spinning debug icon as an application panel window, using the WindowManager that
 * DebugHelper supplies. show adds the view or updates it in place, and hide removes it.
 * onTouchEvent follows the gesture. A press starts the spin. Moving more than 12 pixels drags the
 * window with the finger. Releasing after a drag pins it to the left edge, while releasing without
 * one counts as a tap, and a tap clears the debug config.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DebugIconView extends LinearLayout implements View.OnClickListener {
    /**
     * Static, so all instances share one lookup. Zero means not looked up yet, so if the system
     * dimension is missing the lookup runs again on every call and returns 0.
     */
    private static int statusBarHeight = 0;
    private ImageView iconImage;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private Animation rotateAnimation;

    /**
     * Set once a move passes the drag threshold, and cleared on release or on any other action. It
     * decides whether a release is a tap or the end of a drag.
     */
    private boolean dragged;
    /**
     * Finger position inside the view at press time. moveToTouch subtracts it so the icon keeps
     * its grip point instead of jumping its corner to the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private float touchRawX;
    private float touchRawY;
    /**
     * Press position in the same status-bar-adjusted frame as touchRawX and touchRawY, so
     * isDragging compares like with like.
     */
    private float downRawX;
    private float downRawY;

    public DebugIconView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId("com_tencent_ysdk_debug_icon_view"), this);
        iconImage = (ImageView) findViewById(ResUtil.getViewId("com_tencent_ysdk_debug_icon_image"));
        // Touches outside the icon reach the app.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // Not focusable, so the panel never takes key input away from the app window.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        setOnClickListener(this);
        // Only builds the animation; it runs from a press until the release.
        startRotation();
    }

    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(identifier);
            }
        }
        return statusBarHeight;
    }

    private void startRotation() {
        if (rotateAnimation == null) {
            // Turns from 359 to 0 degrees, one turn every 800 ms at constant speed, and repeats
            // until it is cleared.
            rotateAnimation = new RotateAnimation(359.0f, 0.0f, 1, 0.5f, 1, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(800);
            rotateAnimation.setRepeatCount(-1);
        }
    }

    private void snapToEdge() {
        // With TOP|START gravity, x = 0 pins the window to the left edge and keeps its current y.
        // Alpha is reset to fully opaque.
        layoutParams.x = 0;
        windowManager.updateViewLayout(this, layoutParams);
        setAlpha(1.0f);
    }

    private void moveToTouch() {
        // Example: touch at (300, 500) after the status-bar shift, with a grip offset of (20, 30),
        // gives x = 280 and y = 500 - 30 - 60 = 410.
        layoutParams.x = (int) (touchRawX - touchOffsetX);
        layoutParams.y = (int) (touchRawY - touchOffsetY) - 60;
        windowManager.updateViewLayout(this, layoutParams);
    }

    private boolean isDragging() {
        // Either axis alone passes the threshold: a move of 10 px right and 13 px down counts as a
        // drag.
        if (Math.abs(touchRawX - downRawX) > 12.0f || Math.abs(touchRawY - downRawY) > 12.0f) {
            return true;
        }
        return false;
    }

    public void hide() {
        setVisibility(View.GONE);
        // Clearing windowManager means a second hide does not try to remove the view again. show
        // must run before drag handling, because snapToEdge and moveToTouch use this field.
        if (windowManager != null) {
            windowManager.removeView(this);
        }
        windowManager = null;
    }

    public void show() {
        try {
            // The window manager is fetched again on every show. Any failure here is swallowed, so
            // the icon can stay hidden without any error being reported.
            windowManager = DebugHelper.getInstance().getWindowManager();
            setVisibility(View.VISIBLE);
            if (getParent() == null) {
                // An attached view would fail to be added again, so it only gets its layout
                // updated.
                windowManager.addView(this, layoutParams);
            } else {
                windowManager.updateViewLayout(this, layoutParams);
            }
        } catch (Throwable unused) {
        }
    }

    @Override
    public void onClick(View view) {
        // Fires from performClick when a press is released without a drag.
        DebugHelper.getInstance().clearDebugConfig();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        touchRawX = motionEvent.getRawX();
        // Subtracting the status bar height keeps every raw y in one frame with downRawY and with
        // the y that moveToTouch writes.
        touchRawY = motionEvent.getRawY() - getStatusBarHeight();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                iconImage.startAnimation(rotateAnimation);
                touchOffsetX = motionEvent.getX();
                touchOffsetY = motionEvent.getY();
                downRawX = motionEvent.getRawX();
                downRawY = motionEvent.getRawY() - ((float) getStatusBarHeight());
                break;
            case MotionEvent.ACTION_UP:
                iconImage.clearAnimation();
                if (!dragged) {
                    performClick();
                    break;
                } else {
                    snapToEdge();
                    dragged = false;
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                if (isDragging()) {
                    moveToTouch();
                    dragged = true;
                    break;
                }
                break;
            default:
                // Actions such as cancel reset the drag flag, so the next gesture starts as a
                // possible tap.
                dragged = false;
                break;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }
}
