/*
 * Reports an activity window's display cutout as a NotchInfo, using the first bounding rect from
 * the decor view's root window insets on API 28 and later. Below API 28 an empty NotchInfo is
 * cached and returned from then on. On newer APIs nothing is cached, so each call measures again.
 * A non-activity context, a view not laid out yet, or an exception gives a new empty NotchInfo.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.List;

public class NotchProvider implements ViewFactory {

    private NotchInfo cachedNotch;

    private NotchInfo detectNotch(Context context) {

        if (!(context instanceof Activity)) {
            return null;
        }

        View view = ((Activity) context).getWindow().getDecorView();

        // A zero width is treated as not laid out yet, and no result is returned.
        if (view.getWidth() == 0) {
            return null;
        }

        WindowInsets windowInsets = view.getRootWindowInsets();

        if (null == windowInsets) {
            return new NotchInfo();
        }

        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (null == displayCutout) {
            return new NotchInfo();
        }

        List<Rect> rectList = displayCutout.getBoundingRects();

        if (rectList.isEmpty()) {
            return new NotchInfo();
        }

        // Only the first cutout rect is used; any others are ignored.
        return new NotchInfo(rectList.get(0));
    }

    @Override
    public NotchInfo create(Context context) {

        // 缓存异形屏幕信息
        if (null != cachedNotch) {
            return cachedNotch;
        }

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {

            cachedNotch = new NotchInfo();

            return cachedNotch;

        }

        try {

            NotchInfo notchInfo = detectNotch(context);

            if (notchInfo == null) {
                return new NotchInfo();
            }

            // Any result from detection, including the empty ones built when insets or the cutout
            // are absent, is marked here as having a notch.
            if (!notchInfo.isHasNotch()) {
                notchInfo.setHasNotch(true);
            }

            return notchInfo;

        } catch (Exception e) {

            Logger2.debug("AndroidPNotch", e);
        }

        return new NotchInfo();
    }
}
