package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.WindowManager;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A full-screen pager window over the game's activity that shows pictures.
 */
public class FullScreenView extends ViewPager {
    private final Activity activity;
    private ResultCallback callback;

    public FullScreenView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(Color.BLACK);
    }

    /** The adapter also follows page changes when it listens for them. */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof OnPageChangeListener) {
            addOnPageChangeListener((OnPageChangeListener) adapter);
        }
    }

    void show(ResultCallback callback) {
        this.callback = callback;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindowManager().addView(this, params);
    }

    public void close() {
        if (getParent() != null) {
            getWindowManager().removeView(this);
        }
        if (callback != null) {
            callback.onDismiss();
        }
    }

    private WindowManager getWindowManager() {
        return (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }
}
