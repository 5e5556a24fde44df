/*
 * Plays a snap animation that slides a floating icon in from a screen edge, holds it, then slides
 * it back out while fading. onUpdate picks the edge from actionType and computes start and end
 * offsets from the window layout params, the screen size and an 8 dp margin. It then starts the
 * resulting AnimatorSet, and cancel stops whichever set is current. The screen size is read once,
 * in the constructor.
 */
package com.tencent.ysdk.shell;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class EdgeSnapAnimator implements CancelableCallback {

    private final int screenWidth;
    private final int screenHeight;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private int margin;
    private IconTouchHelper listener;

    private AnimatorSet currentAnimator;

    private Point lastPosition = new Point();

    public EdgeSnapAnimator(WindowManager.LayoutParams layoutParams, WindowManager windowManager, IconTouchHelper listener) {
        this.layoutParams = layoutParams;
        this.windowManager = windowManager;
        this.listener = listener;
        margin = DensityUtil.dp2px(YsdkCore.getInstance().getContext(), 8);
        screenWidth = DensityUtil.getScreenWidth(YsdkCore.getInstance().getCurrentActivity());
        screenHeight = DensityUtil.getScreenHeight(YsdkCore.getInstance().getCurrentActivity());
    }

    /**
     * Builds a 300 ms move-in that fades to full opacity, a 500 ms hold, then a 300 ms reverse
     * move that fades to 0.35 alpha, played in sequence. isHorizontal chooses the axis the
     * translate animators move along.
     */
    private AnimatorSet buildAnimation(int startOffset, int endOffset, boolean isHorizontal, View v) {
        //travel in
        Animator snapTravelAnimatorIn = AnimationUtil.createTranslateAnimator(v, layoutParams, windowManager, isHorizontal, startOffset, endOffset);

        Animator alphaAnimatorIn = AnimationUtil.createAlphaAnimator(v, 0, 1);

        AnimatorSet animatorSetIn = new AnimatorSet();
        animatorSetIn.setDuration(300);
        animatorSetIn.playTogether(snapTravelAnimatorIn, alphaAnimatorIn);

        //stay
        Animator delayAnimator = AnimationUtil.createDelayAnimator(500);

        //travel out
        Animator alphaAnimatorOut = AnimationUtil.createAlphaAnimator(v, 1, 0.35f);
        Animator snapTravelAnimatorOut = AnimationUtil.createTranslateAnimator(v, layoutParams, windowManager, isHorizontal, endOffset, startOffset);

        AnimatorSet animatorSetOut = new AnimatorSet();
        animatorSetOut.setDuration(300);
        animatorSetOut.playTogether(snapTravelAnimatorOut, alphaAnimatorOut);

        //travel in stay travel out
        AnimatorSet snapAnimatorSet = new AnimatorSet();
        snapAnimatorSet.playSequentially(animatorSetIn, delayAnimator, animatorSetOut);
        return snapAnimatorSet;
    }

    @Override
    public void onUpdate(int actionType, IconView view) {
        // Cleared first, so an unknown actionType leaves nothing to start or cancel.
        currentAnimator = null;
        switch (actionType) {
            case 0:
                int startX = layoutParams.x;
                lastPosition.x = startX;
                lastPosition.y = layoutParams.y;
                if (listener != null) {
                    // checkNotch may rewrite lastPosition. A negative x afterwards is clamped to 0
                    // before the margin is added.
                    listener.checkNotch(view.asView(), lastPosition);
                }

                if (lastPosition.x < 0) {
                    lastPosition.x = 0;
                }
                currentAnimator = buildAnimation(startX, lastPosition.x + margin, true, view.asView());
                break;
            case 1:
                // Right edge: with screenWidth 1080 and an icon width of 100, the icon moves from
                // 1030 to 1030 - 50 - margin.
                int tx = screenWidth - view.getIconWidth() / 2;
                currentAnimator = buildAnimation(tx, tx - view.getIconWidth() / 2 - margin, true, view.asView());
                break;
            case 2:
                // Top edge: moves vertically from the current y to margin.
                int sx = layoutParams.y;
                currentAnimator = buildAnimation(sx, margin, false, view.asView());
                break;
            case 3:
                // Bottom edge mirrors the right-edge case, using screenHeight and the icon height.
                int hy = screenHeight - view.getIconHeight() / 2;
                currentAnimator = buildAnimation(hy, hy - view.getIconHeight() / 2 - margin, false, view.asView());
                break;
        }

        if (currentAnimator != null) {
            currentAnimator.start();
        }
    }

    @Override
    public void cancel() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
    }
}
