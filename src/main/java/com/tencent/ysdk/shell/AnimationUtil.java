/*
 * Builds animators for the floating icon. Fades animate the view's alpha. Slides animate an int
 * and write each step into the window's layout params. A delay animator does nothing but last for
 * a set time.
 */
package com.tencent.ysdk.shell;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

/**
 * Animators for the floating icon window: fades of the view and slides of its window position.
 */
public class AnimationUtil {

    public static Animator createFadeAnimator(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
    }

    public static Animator createAlphaAnimator(View view, float from, float to) {
        return createFadeAnimator(view, from, to);
    }

    /**
     * Slides the window of view along x (horizontal) or y from start to end.
     */
    public static Animator createTranslateAnimator(final View view, final WindowManager.LayoutParams params,
            final WindowManager windowManager, final boolean horizontal, int start, int end) {
        // No duration is set here, so ValueAnimator's default applies unless the caller sets one.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (horizontal) {
                    // The caller's params object is changed in place, so it keeps the last
                    // animated position afterwards.
                    params.x = value;
                } else {
                    params.y = value;
                }
                try {
                    // A view that was removed from the window during the slide is skipped. Any
                    // layout error is only logged, so the animation keeps running.
                    if (view.getParent() != null) {
                        windowManager.updateViewLayout(view, params);
                    }
                } catch (Exception e) {
                    Logger2.debug("AnimationUtil", e.getMessage());
                }
            }
        });
        return animator;
    }

    /** An animator that only waits. */
    public static Animator createDelayAnimator(long millis) {
        // The 0 to 1 values are never read; only the duration counts.
        ValueAnimator animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(millis);
        return animator;
    }
}
