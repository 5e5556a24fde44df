/*
 * Slides a floating icon window to a screen edge while fading it, by animating the window's
 * LayoutParams x or y and pushing each step through WindowManager.updateViewLayout. onAction
 * computes the target point, builds a fade and a slide animator, and plays them together for 300
 * ms; cancel stops the current set. The target is first placed on the edge, adjusted by the
 * listener's notch check, and then moved half the icon's size past the edge. When the slide ends,
 * the final coordinates are saved under the logged-in open_id.
 */
package com.tencent.ysdk.shell;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class FloatWindowEdgeAnimator implements PopupCallback {
    /**
     * True from the start of the slide until its end callback.
     */
    private boolean animating;
    /**
     * A single reused Point that computeEdgePoint overwrites and returns on every call.
     */
    private Point position = new Point();
    private AnimatorSet animatorSet;
    private IconTouchHelper listener;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    public FloatWindowEdgeAnimator(IconTouchHelper listener, WindowManager.LayoutParams super_layoutParams, WindowManager windowManager) {
        this.listener = listener;
        this.layoutParams = super_layoutParams;
        this.windowManager = windowManager;
    }

    /**
     * Edge 0 and any unknown value mean left, 1 right, 2 top, 3 bottom. For example, with a view
     * width of 100 on the left edge, x becomes 0, the notch check may move it, and it then becomes
     * x - 50, i.e. -50 if unchanged. On the right edge with a screen width of 1080 and no
     * navigation bar, x is 980 and then 1030.
     */
    private Point computeEdgePoint(View view, final int edgeType) {
        int parentCenterX = DensityUtil.getScreenWidth(YsdkCore.getInstance().getCurrentActivity());
        int parentCenterY = DensityUtil.getScreenHeight(YsdkCore.getInstance().getCurrentActivity());
        int navigationBarHeight = DensityUtil.getNavigationBarHeight(YsdkCore.getInstance().getCurrentActivity());
        position.x = layoutParams.x;
        position.y = layoutParams.y;
        switch (edgeType) {
            case 0:
            default:
                position.x = 0;
                notifyPosition(view, position);
                position.x = (int) (position.x - view.getMeasuredWidth() / 2.0f);
                break;
            case 1:
                position.x = (parentCenterX - view.getWidth()) - navigationBarHeight;

                notifyPosition(view, position);
                position.x = (int) (position.x + view.getMeasuredWidth() / 2.0f);
                break;
            case 3:
                position.y = parentCenterY - view.getMeasuredHeight();
                notifyPosition(view, position);
                position.y = (int) (position.y + view.getMeasuredHeight() / 2.0f);
                break;
            case 2:
                position.y = 0;
                notifyPosition(view, position);
                position.y = (int) (position.y - view.getMeasuredHeight() / 2.0f);
                break;
        }
        return position;
    }

    private void updateCoordinate(int dockedPosition, View view, float value) {
        try {
            if (isHorizontalEdge(dockedPosition)) {
                // Left and right edges move x and the others move y. Values are truncated to int.
                // An exception from updateViewLayout, such as for a view no longer attached, is
                // printed so the animation continues.
                layoutParams.x = (int) value;
                windowManager.updateViewLayout(view, layoutParams);
            } else {
                layoutParams.y = (int) value;
                windowManager.updateViewLayout(view, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyPosition(View view, Point point) {
        if (listener != null) {
            listener.checkNotch(view, point);
        }
    }

    private boolean isHorizontalEdge(int edgeType) {
        // Left and right docking moves the window along x.
        return edgeType == 0 || edgeType == 1;
    }

    private Animator createFadeAnimator(View view) {
        // Fades from fully opaque to 0.35 alpha.
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0.35f);
    }

    private Animator createSlideAnimator(final View view, final int edgeType) {
        // The end point is computed first from the current layoutParams, and the animator then
        // runs from the current coordinate on the same axis to that point.
        Point endPoint = computeEdgePoint(view, edgeType);
        ValueAnimator valueAnimator = null;
        if (isHorizontalEdge(edgeType)) {
            valueAnimator = ValueAnimator.ofFloat(layoutParams.x, endPoint.x);
        } else {
            valueAnimator = ValueAnimator.ofFloat(layoutParams.y, endPoint.y);
        }
        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                // The flags are replaced rather than OR-ed. FLAG_LAYOUT_NO_LIMITS lets the window
                // extend past the screen, which the half-hidden end point needs. The new flags
                // take effect at the next updateViewLayout.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                animating = false;
                //记录显示位置
                IconPrefs.saveIconPosition(UserApi.getInstance().getLoginRecord().open_id, layoutParams.x, layoutParams.y);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Object object = valueAnimator.getAnimatedValue();
                // ofFloat produces Float values, and only those are applied.
                if (object instanceof Float) {
                    updateCoordinate(edgeType, view, (Float) object);
                }
            }
        });
        return valueAnimator;
    }

    @Override
    public void onAction(int edgeType, IconView iconView) {
        // Each call replaces the stored set, so cancel stops only the most recent one.
        animatorSet = new AnimatorSet();
        Animator fadeAnimator = createFadeAnimator(iconView.asView());
        Animator slideAnimator = createSlideAnimator(iconView.asView(), edgeType);
        animatorSet.playTogether(fadeAnimator, slideAnimator);
        // The duration applies to both the fade and the slide.
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    @Override
    public void onViewReady(View view) {
    }

    @Override
    public void cancel() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

}
