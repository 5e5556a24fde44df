/*
 * Shows an icon-menu tips view only while AccelerateChecker.isSpeedAccRunning reports true for the
 * application context. init attaches the view to the container passed earlier through
 * setContainer, sets its visibility once, and registers an application-wide lifecycle callback
 * that rechecks on each activity resume. When the activity that hosts this view is destroyed, that
 * callback unregisters itself and the rechecks stop. getStatusText turns the current visibility
 * into a label.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ysdk.shell.framework.ActivityLifecycleAdapter;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class AccelerateTipsView extends FrameLayout implements IconMenuTips {
    private ViewGroup container;
    private ActivityLifecycleAdapter lifecycleCallbacks;

    public AccelerateTipsView(Context context) {
        super(context);
        // The layout is inflated with the core's context rather than the constructor's and
        // attached to this view as its root. The view starts INVISIBLE until init runs the first
        // check.
        LayoutInflater.from(YsdkCore.getInstance().getContext())
                .inflate(ResUtil.getLayoutId("com_tencent_ysdk_icon_menu_item_accelete_tips"), this);
        this.setVisibility(INVISIBLE);
    }

    private void refreshVisibility() {
        boolean speedAccRunning = AccelerateChecker.isSpeedAccRunning(this.getContext().getApplicationContext());
        Logger2.debug("YSDK", "speedAccRunning= " + speedAccRunning);
        this.setVisibility(speedAccRunning ? VISIBLE : INVISIBLE);
    }

    private boolean isHost(Activity activity) {
        Context ctx = getContext();
        // Follows the chain of ContextWrapper base contexts starting from this view's context. The
        // loop stops at the activity or at the first context that is not a wrapper, so the result
        // is true only if the activity appears somewhere in that chain.
        while (ctx instanceof ContextWrapper && ctx != activity) {
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return ctx == activity;
    }

    /**
     * The container must be set before init, or the view is never attached. Each call replaces
     * the lifecycle callback registered by the previous one.
     */
    @Override
    public void init() {
        Logger2.debug("YSDK", "init tips view");
        // With a null container nothing is attached, but the visibility check and the lifecycle
        // callback are still set up.
        if (container != null) {
            container.addView(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        refreshVisibility();
        if (lifecycleCallbacks != null) {
            YsdkCore.getInstance().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        lifecycleCallbacks = new ActivityLifecycleAdapter() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        super.onActivityResumed(activity);
                        AccelerateTipsView.this.refreshVisibility();
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        super.onActivityDestroyed(activity);
                        // Destruction of any other activity is ignored. Only the host activity's
                        // destruction removes the callback.
                        if (AccelerateTipsView.this.isHost(activity)) {
                            YsdkCore.getInstance().getApplication().unregisterActivityLifecycleCallbacks(this);
                            // The field is cleared only if it still refers to this callback. A
                            // later init may already have replaced it with a newer callback, which
                            // must stay referenced.
                            if (AccelerateTipsView.this.lifecycleCallbacks == this) {
                                AccelerateTipsView.this.lifecycleCallbacks = null;
                            }
                        }
                    }
                };
        YsdkCore.getInstance().getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

    }

    @Override
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    @Override
    public String getStatusText() {
        // Visibility reflects the accelerator state from the last refresh. INVISIBLE, set in the
        // constructor and when no acceleration is found, yields an empty string; VISIBLE yields
        // the fixed label.
        if (this.getVisibility() != VISIBLE) {
            return "";
        }
        return "已开启";
    }
}
