/*
 * Renders the floating SDK icon and drives its timed behaviour through messages on a Handler bound
 * to a YsdkCore looper. Message -1 reports the icon as hidden to the dock listener, along with the
 * current edge. Message 1 dims the image, 448 fades the whole view out, and 896 and 1792 both hand
 * the edge to the edge callback. Every touch wakes the icon. It notifies the dock listener,
 * cancels the edge callback, drops pending dim and hide messages on a press, and passes the event
 * to IconTouchHelper. The edge value, set from outside, picks which of four red dots is shown.
 */
package com.tencent.ysdk.shell;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class FloatingIconView extends LinearLayout implements IconView {
    private static final String TAG = "YSDK_ICON_VIEW";
    /**
     * Guards startFadeIn against starting a second fade. Only stopFade clears it.
     */
    private boolean animating;
    private TaskExecutor executor;
    private Animator fadeAnimator;
    private Bitmap iconBitmap;
    private ImageView iconImage;
    private View iconLayout;
    private ImageView redDotDown;
    private ImageView redDotLeft;
    private ImageView redDotRight;
    private ImageView redDotUp;
    private boolean rotating;
    private PopupCallback dockListener;
    private CancelableCallback edgeCallback;
    private Handler handler;
    private int iconHeight;
    private int iconWidth;
    private int[] locationInWindow;
    private Animation rotateAnimation;
    private IconTouchHelper touchHelper;
    /**
     * Side the icon is docked to. Edge 0 shows the right dot, 2 the down dot, 3 the up dot, and
     * any other value the left dot.
     */
    private int edge;

    public FloatingIconView(Context context, IconTouchHelper iconTouchHelper) {
        super(context);
        this.rotating = false;
        this.locationInWindow = new int[2];
        this.edge = 0;
        // handleMessage runs on the looper's thread for queued messages. fadeOutNow instead calls
        // dispatchMessage, which runs the handler on the caller's thread.
        this.handler = new Handler(YsdkCore.getInstance().getLooper(0)) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case -1:
                        // A -1 message whose obj is not an IconView is dropped without notifying
                        // anyone.
                        Object obj = message.obj;
                        if (obj instanceof IconView) {
                            notifyHidden((IconView) obj);
                            return;
                        }
                        return;
                    case 1:
                        dimIcon();
                        return;
                    case 448:
                        fadeOut();
                        return;
                    case 896:
                        invokeEdgeCallback();
                        return;
                    case 1792:
                        onHideTimeout();
                        return;
                    default:
                        return;
                }
            }
        };
        this.executor = TaskExecutor.getInstance();
        this.touchHelper = iconTouchHelper;
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId("com_tencent_ysdk_icon_icon_view"), this);
        iconLayout = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_icon_layout"));
        iconImage = (ImageView) findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_icon"));
        redDotLeft = (ImageView) findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_icon_redl"));
        redDotRight = (ImageView) findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_icon_redr"));
        redDotUp = (ImageView) findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_icon_redu"));
        redDotDown = (ImageView) findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_icon_redd"));
        // The inflated layout supplies the default size. It is replaced only when both configured
        // dimensions are positive, and those are taken as dp and converted to pixels. A config of
        // 50 × 0 keeps the layout size.
        this.iconWidth = this.iconLayout.getLayoutParams().width;
        this.iconHeight = this.iconLayout.getLayoutParams().height;
        int width = IconConfig.getInstance().getIconWidth();
        int height = IconConfig.getInstance().getIconHeight();
        if (!(width <= 0 || height <= 0)) {
            this.iconWidth = DensityUtil.dp2px(getContext(), width);
            this.iconHeight = DensityUtil.dp2px(getContext(), height);
        }
        // The container and the image get the same size, so the image fills the icon area exactly.
        ViewGroup.LayoutParams iconLayoutParams = this.iconLayout.getLayoutParams();
        iconLayoutParams.width = this.iconWidth;
        iconLayoutParams.height = this.iconHeight;
        ViewGroup.LayoutParams iconImageParams = this.iconImage.getLayoutParams();
        iconImageParams.width = this.iconWidth;
        iconImageParams.height = this.iconHeight;
        initRotation();
    }

    private void notifyHidden(IconView iconView) {
        // Undoes any dimming on the image before the dock listener gets the edge.
        this.iconImage.setAlpha(1.0f);
        Logger2.debug(TAG, "hideIcon edge : " + this.edge);
        PopupCallback listener = this.dockListener;
        if (listener != null) {
            listener.onAction(this.edge, iconView);
        }
    }

    private void initRotation() {
        if (this.rotateAnimation == null) {
            this.rotateAnimation = new RotateAnimation(359.0f, 0.0f, 1, 0.5f, 1, 0.5f);
            this.rotateAnimation.setInterpolator(new LinearInterpolator());
            this.rotateAnimation.setDuration(800);
            this.rotateAnimation.setRepeatCount(-1);
        }
    }

    private void onHideTimeout() {
        // Reached through hideAfterDelay after 500 ms. It ends on the same callback as message
        // 896, which hideSoon posts for 200 ms.
        invokeEdgeCallback();
    }

    private void fadeOut() {
        getLocationInWindow(this.locationInWindow);
        // Animates the whole view from 0.35 to 0 alpha over 300 ms, whatever its alpha is at the
        // start.
        ValueAnimator animator = ObjectAnimator.ofFloat(this, View.ALPHA, 0.35f, 0.0f);
        animator.setDuration(300);
        animator.start();
    }

    private void invokeEdgeCallback() {
        try {
            if (this.edgeCallback != null) {
                this.edgeCallback.onUpdate(this.edge, this);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (this.edgeCallback != null) {
                this.edgeCallback.cancel();
            }
        }
    }

    private void dimIcon() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
        alphaAnimation.setDuration(300);
        // fillAfter holds the image at half alpha after the 300 ms animation, until its animation
        // is cleared or replaced.
        alphaAnimation.setFillAfter(true);
        this.iconImage.startAnimation(alphaAnimation);
    }

    private void updateBitmap() {
        try {
            // Sets the image directly on the main thread and posts the work through TaskExecutor
            // otherwise. The posted runnable reads iconBitmap when it runs, so the latest bitmap
            // wins.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                this.iconImage.setImageBitmap(this.iconBitmap);
            } else {
                this.executor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FloatingIconView.this.iconImage.setImageBitmap(FloatingIconView.this.iconBitmap);
                    }
                });
            }
        } catch (Exception e) {
            Logger2.printException(TAG, e);
        }
    }

    private void updateRedDots() {
        ImageView visibleDot;
        // Exactly one dot ends up visible. Vertical edges 2 and 3 hide both side dots, and the
        // other edges hide the up dot plus whichever side or down dot is not wanted.
        if (this.edge == 2 || this.edge == 3) {
            this.redDotRight.setVisibility(View.INVISIBLE);
            this.redDotLeft.setVisibility(View.INVISIBLE);
            if (this.edge == 2) {
                this.redDotUp.setVisibility(View.INVISIBLE);
                visibleDot = this.redDotDown;
            } else {
                this.redDotDown.setVisibility(View.INVISIBLE);
                visibleDot = this.redDotUp;
            }
        } else {
            this.redDotUp.setVisibility(View.INVISIBLE);
            if (this.edge == 0) {
                this.redDotLeft.setVisibility(View.INVISIBLE);
                this.redDotDown.setVisibility(View.INVISIBLE);
                visibleDot = this.redDotRight;
            } else {
                this.redDotRight.setVisibility(View.INVISIBLE);
                this.redDotDown.setVisibility(View.INVISIBLE);
                visibleDot = this.redDotLeft;
            }
        }
        visibleDot.setVisibility(View.VISIBLE);
    }

    @Override
    public int getIconWidth() {
        return this.iconWidth;
    }

    @Override
    public void setEdge(int newEdge) {
        this.edge = newEdge;
    }

    @Override
    public void setIconBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Logger2.error(TAG, "Icon bitmap is Empty can`t update");
            return;
        }
        Bitmap currentBitmap = this.iconBitmap;
        // Compares references only, so passing the same Bitmap object again does not refresh the
        // image, even if its pixels changed.
        if (currentBitmap == null || currentBitmap != bitmap) {
            this.iconBitmap = bitmap;
            updateBitmap();
        }
    }

    @Override
    public void setDockListener(PopupCallback listener) {
        this.dockListener = listener;
    }

    @Override
    public void setEdgeCallback(CancelableCallback callback) {
        this.edgeCallback = callback;
    }

    @Override
    public void setRedDotsVisible(boolean visible) {
        if (visible) {
            updateRedDots();
            return;
        }
        this.redDotRight.setVisibility(View.INVISIBLE);
        this.redDotLeft.setVisibility(View.INVISIBLE);
        this.redDotUp.setVisibility(View.INVISIBLE);
        this.redDotDown.setVisibility(View.INVISIBLE);
    }

    @Override
    public void postHideIcon(boolean delayed, IconView iconView) {
        Message message = Message.obtain();
        message.what = -1;
        message.obj = iconView;
        if (delayed) {
            // The 300 ms delay leaves room for a press to cancel it: a touch-down removes pending
            // -1 messages.
            this.handler.sendMessageDelayed(message, 300);
        } else {
            this.handler.sendMessage(message);
        }
    }

    @Override
    public void hideAfterDelay() {
        Logger2.debug(TAG, "enter");
        Message message = Message.obtain();
        // A touch-down removes only messages 1 and -1, so this message still arrives after a
        // touch. The touch cancels the edge callback itself instead.
        message.what = 1792;
        this.handler.sendMessageDelayed(message, 500);
    }

    @Override
    public void hideSoon() {
        Message message = Message.obtain();
        message.what = 896;
        this.handler.sendMessageDelayed(message, 200);
    }

    @Override
    public int getEdgeOffset() {
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Runs for every touch action, not just a press. It wakes the dock listener, restores full
        // alpha and cancels the edge callback before the action is looked at.
        if (this.dockListener != null) {
            this.dockListener.onViewReady(this);
            setAlpha(1.0f);
        }
        if (this.edgeCallback != null) {
            this.edgeCallback.cancel();
        }
        if (this.touchHelper != null) {
            int action = motionEvent.getAction();
            if (action != 0) {
                // Actions 1 and 3 are release and cancel, and both end any running icon animation
                // and cancel both callbacks.
                if (action == 1 || action == 3) {
                    cancelAll();
                }
            } else {
                if (this.rotating) {
                    this.iconImage.startAnimation(this.rotateAnimation);
                }
                // A press drops any pending dim or hidden notice, so touching the icon stops it
                // from fading or docking away.
                this.handler.removeMessages(1);
                this.handler.removeMessages(-1);
            }
            this.touchHelper.onTouch(this.iconLayout, motionEvent);
        }
        // The event is always consumed, even with no touch helper, so child views never receive
        // it.
        return true;
    }

    @Override
    public void stopFade() {
        // Cleared even when no animator exists, which lets the next startFadeIn run.
        this.animating = false;
        if (this.fadeAnimator != null && this.fadeAnimator.isRunning()) {
            this.fadeAnimator.cancel();
        }
    }

    @Override
    public int getEdge() {
        return this.edge;
    }

    @Override
    public IconTouchHelper getTouchHelper() {
        return this.touchHelper;
    }

    @Override
    public void stopIconAnimation() {
        // Affects only the layout's animation. Animations on the image are cleared by cancelAll.
        if (this.iconLayout.getAnimation() != null && this.iconLayout.getAnimation().hasStarted()) {
            this.iconLayout.clearAnimation();
        }
    }

    @Override
    public View getIconImage() {
        return this.iconImage;
    }

    @Override
    public void cancelAll() {
        this.iconImage.clearAnimation();
        if (this.dockListener != null) {
            this.dockListener.cancel();
        }
        if (this.edgeCallback != null) {
            this.edgeCallback.cancel();
        }
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public void fadeOutNow() {
        Message message = Message.obtain();
        message.what = 448;
        // Handled right away on the calling thread rather than queued on the handler's looper.
        this.handler.dispatchMessage(message);
    }

    @Override
    public int getIconHeight() {
        return this.iconHeight;
    }

    @Override
    public void startFadeIn() {
        if (!this.animating) {
            try {
                this.animating = true;
                // Fades from 0.35 to fully opaque over 300 ms. An IllegalArgumentException while
                // building or starting the animator is swallowed.
                this.fadeAnimator = AnimationUtil.createFadeAnimator(this, 0.35f, 1.0f);
                this.fadeAnimator.setDuration(300);
                this.fadeAnimator.start();
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
