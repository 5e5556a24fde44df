/*
 * Moves a floating icon's proposed position, held in a Point and changed in place, so it stays
 * clear of the display cutout reported by the subclass's notch provider. intercept goes ahead only
 * when there is a provider, the cutout info says a notch exists, and target and location are
 * non-null. It then reads the current activity's orientation: landscape adjusts x and portrait
 * adjusts y. Each adjustment also rewrites the shared bounds rect that getBounds returns.
 * Subclasses supply the provider and may override shouldAdjustForNotch to switch on the
 * overlap-aware paths.
 */
package com.tencent.ysdk.shell;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.tencent.ysdk.shell.framework.YsdkCore;

public abstract class AbstractIconViewInterceptor implements IconViewInterceptor {

    private YsdkCore context;

    /**
     * Reused across calls and returned as is by getBounds; an early return from intercept leaves
     * the values from the last adjustment.
     */
    private Rect bounds = new Rect();

    public AbstractIconViewInterceptor(YsdkCore context) {

        this.context = context;
    }

    private void adjustHorizontal(int screenWidth, int screenHeight, Rect leftRect, View target, Point location, boolean isLittleIcon) {

        // 坐标系水平方向坐标移动
        int width = leftRect.right - leftRect.left;

        bounds.left = 0;
        bounds.top = 0;
        bounds.right = screenWidth - width;
        bounds.bottom = screenHeight;

        if (shouldAdjustForNotch() && !isLittleIcon) {

            // A cutout starting at the left edge pushes the icon to its right; any other cutout
            // keeps the icon to its left.
            if (leftRect.left == 0) {
                clampXAroundNotch(screenWidth, leftRect, target, location, width);
            } else {
                clampXOutsideNotch(leftRect, target, location);
            }
        } else {
            modifyLocationX(screenWidth, target, location, width);
        }
    }

    private void clampXAroundNotch(int screenWidth, Rect leftRect, View target, Point location, int width) {

        // Example: cutout 0..80 wide, screen 2000, icon 100 wide, rows overlapping; x=30 becomes
        // 80 and x=1950 becomes 1900.
        if (isOverlappingY(location, leftRect, target)) {
            if (location.x < width) {
                location.x = width;
            } else if (location.x > screenWidth - target.getWidth()) {
                location.x = screenWidth - target.getWidth();
            }
        } else {
            if (location.x > screenWidth - target.getWidth()) {
                location.x = screenWidth - target.getWidth();
            }
        }
    }


    private void clampXOutsideNotch(Rect leftRect, View target, Point location) {

        if (isOverlappingY(location, leftRect, target)) {
            // Example: cutout left at 1900, icon 100 wide, rows overlapping; x=1850 becomes 1800.
            // Without overlap only negative x is raised to 0.
            if (location.x > leftRect.left - target.getWidth()) {
                location.x = leftRect.left - target.getWidth();
            } else if (location.x > 0) {
                return;
            } else {
                location.x = 0;
            }
        } else {
            if (location.x > 0) {
                return;
            } else {
                location.x = 0;
            }
        }
    }


    private void interceptByOrientation(View target, int orientation, NotchInfo notchInfo, Point location, boolean isLittleIcon) {
        Rect leftRect = notchInfo.getRect();
        int w = DensityUtil.getScreenWidth(context.getCurrentActivity());
        int h = DensityUtil.getScreenHeight(context.getCurrentActivity());

        Logger2.debug("AbstractIconViewInterceptor", "ori = " + orientation);
        // 横竖屏
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            adjustHorizontal(w, h, leftRect, target, location, isLittleIcon);

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            adjustVertical(w, h, leftRect, target, location, isLittleIcon);

        }
    }


    private boolean isOverlappingX(Point location, Rect leftRect, View target) {

        // IconView reports its own icon width, which replaces the measured view width.
        int width = target.getMeasuredWidth();

        if (target instanceof IconView) {
            width = ((IconView) target).getIconWidth();
        }

        // Strict bounds: with cutout 500..700 and width 100, x from 401 to 699 overlaps, but x=400
        // does not.
        return location.x > leftRect.left - width && location.x < leftRect.right;
    }

    private void adjustVertical(int screenWidth, int screenHeight, Rect leftRect, View target, Point location, boolean isLittleIcon) {

        // 坐标系垂直方向坐标移动
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = screenWidth;
        // In portrait the cutout's height comes off the bottom of bounds.
        bounds.bottom = screenHeight - (leftRect.bottom - leftRect.top);

        if (shouldAdjustForNotch() && !isLittleIcon) {

            // Only when the icon's columns meet the cutout is y pushed below the cutout; otherwise
            // just the bottom edge is enforced.
            if (isOverlappingX(location, leftRect, target)) {

                clampLocationY(screenHeight, target, location, leftRect.bottom - leftRect.top);

            } else {

                if (location.y > screenHeight - target.getHeight()) {
                    location.y = screenHeight - target.getHeight();
                }

            }
        } else {

            clampLocationY(screenHeight, target, location, leftRect.bottom - leftRect.top);
        }
    }

    /**
     * With this default of false, and always for little icons, the simple band clamps are used and
     * overlap is not checked.
     */
    protected boolean shouldAdjustForNotch() {
        return false;
    }

    private void clampLocationY(int screenHeight, View target, Point location, int leftHeight) {
        // Example: cutout height 90, screen 2400, icon 150 tall; y=40 becomes 90 and y=2300
        // becomes 2250.
        if (location.y <= leftHeight) {

            location.y = leftHeight;

        } else if (location.y > screenHeight - target.getHeight()) {

            location.y = screenHeight - target.getHeight();

        }
    }

    private boolean isOverlappingY(Point location, Rect leftRect, View target) {
        int height = target.getMeasuredHeight();

        if (target instanceof IconView) {

            height = ((IconView) target).getIconHeight();
        }

        // Same strict overlap test as isOverlappingX, applied to rows with the icon height.
        return location.y > leftRect.top - height && location.y < leftRect.bottom;
    }




    /**
     * 横屏时限制浮窗横坐标，避开两侧凹槽宽度
     */
    private void modifyLocationX(int screenWidth, View bubbleview, Point location, int width) {
        Logger2.debug("AbstractIconViewInterceptor", "modifyLocationX width = " + width);
        // Keeps the icon a cutout width from both sides: width 80, screen 2000, icon 100; x=50
        // becomes 80 and x=1850 becomes 1820.
        if (location.x <= width) {
            location.x = width;
        } else if (location.x > (screenWidth - width) - bubbleview.getWidth()) {
            location.x = (screenWidth - width) - bubbleview.getWidth();
        }
    }

    protected abstract ViewFactory getNotchProvider();

    @Override
    public boolean intercept(View target, Point location, boolean isLittleIcon) {
        // The provider is fetched on each call; a null provider leaves location untouched and
        // reports the call as not intercepted.
        ViewFactory factory = getNotchProvider();
        if (factory == null) {
            Logger2.debug("AbstractIconViewInterceptor", "iNotch null");
            return false;
        }
        NotchInfo notchInfo = factory.create(context.getCurrentActivity());
        if (!notchInfo.isHasNotch()) {
            return false;
        }
        if (target == null) {
            Logger2.debug("AbstractIconViewInterceptor", "target null");
            return false;
        }
        if (location == null) {
            Logger2.debug("AbstractIconViewInterceptor", "location null");
            return false;
        }
        // Any orientation other than landscape or portrait leaves location unchanged, but the
        // method still returns true.
        int ori = DisplayUtils.getOrientation(context.getCurrentActivity());
        interceptByOrientation(target, ori, notchInfo, location, isLittleIcon);
        return true;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }
}
