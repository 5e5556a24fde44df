/*
 * Works out which screen edge a floating view at a given left/top pixel position should dock to,
 * using the current activity's screen size and orientation. The screenRect argument is only tested
 * for null. When it is null, exact edge positions decide first, then orientation-based zones.
 * Otherwise the view goes to its nearest edge.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class IconViewUtils {

    /**
     * 返回停靠边：0 左，1 右，2 上，3 下
     */
    public static int getDockSide(View parent, int left, int top, Rect screenRect) {
        Activity activity = YsdkCore.getInstance().getCurrentActivity();
        int screenWidth = DensityUtil.getScreenWidth(activity);
        int screenHeight = DensityUtil.getScreenHeight((Context) activity);
        int orientation = DisplayUtils.getOrientation(activity);

        int some;
        if (screenRect == null) {
            Logger2.debug("YSDK.IconViewUtils", "screenRect is null");
            // 左
            if (left == 0) {
                return 0;
            }
            // 右
            if (left == screenWidth - parent.getMeasuredWidth()) {
                return 1;
            }
            // 上
            if (top <= 0) {
                return 2;
            }
            // 下
            if (top == screenHeight - parent.getMeasuredHeight()) {
                return 3;
            }

            // Portrait uses half the width as the zone size. On a 1080×1920 screen: top below 540
            // docks up (2), top above 1380 docks down (3), and in between it docks left or right
            // by whether left passes 540.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                some = (screenWidth / 2);
                if (top >= some) {
                    if (top > screenHeight - some) {
                        return 3;
                    }
                    return left > some ? 1 : 0;
                }
                return 2;
            }
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                some = (screenHeight / 2);
                // Landscape uses half the height: within that distance of the left or right edge
                // it docks sideways, otherwise up or down by top.
                return left < some ? 0
                        : left <= screenWidth - some ? (top >= some) ? 3 : 2
                        : 1;
            }
        } else {
            // Distances to the right and bottom edges, measured from the view's far corner.
            int right = Math.abs(screenWidth - left - parent.getMeasuredWidth());
            int bottom = Math.abs(screenHeight - top - parent.getMeasuredHeight());

            // Docks sideways when the left or right distance is no larger than both vertical
            // distances, then picks the side by which half of the width holds left.
            if ((left <= top && left <= bottom) || (right <= top && right <= bottom)) {
                return left <= screenWidth / 2 ? 0 : 1;
            }
            return top <= screenHeight / 2 ? 2 : 3;
        }
        // Reached when screenRect is null and the orientation is neither portrait nor landscape.
        return 0;
    }



}
