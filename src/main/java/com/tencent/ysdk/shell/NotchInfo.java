/*
 * Records whether the screen has a notch and the notch's bounds, with an empty rectangle standing
 * for no notch.
 */
package com.tencent.ysdk.shell;

import android.graphics.Rect;

public class NotchInfo {

    private boolean mHasNotch;  // 是否为刘海屏
    private Rect mRect;  // 刘海屏区域矩形（无刘海时为空矩形）

    public NotchInfo() {
        mRect = new Rect();
    }

    /**
     * A null rect leaves mHasNotch false; otherwise the four edges are copied into a new Rect, so
     * later changes to the caller's rect do not show here.
     */
    public NotchInfo(Rect rect) {
        mRect = new Rect();

        if (rect == null) {  // 参数校验
            return;
        }

        mHasNotch = true;
        mRect.left = rect.left;
        mRect.top = rect.top;
        mRect.right = rect.right;
        mRect.bottom = rect.bottom;
    }

    public Rect getRect() {
        return mRect;
    }

    public void setHasNotch(boolean hasNotch) {
        mHasNotch = hasNotch;
    }

    public boolean isHasNotch() {
        return mHasNotch;
    }

    @Override
    public String toString() {
        return "NotchInfo{mHasNotch=" + this.mHasNotch + ", mRect=" + this.mRect + '}';
    }
}
