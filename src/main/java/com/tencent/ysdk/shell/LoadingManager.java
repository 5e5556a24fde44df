/*
 * A lazily created, process-wide singleton that shows at most one loading dialog over the current
 * activity. After 30 seconds the dialog hides itself and the stored callback runs. showLoading
 * posts the dialog's creation to the UI thread, and hideLoading cancels the pending timeout. The
 * dialog and callback are shared state guarded by the class lock, and a lifecycle listener
 * dismisses the dialog when its owner activity is destroyed.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.shell.framework.ActivityLifecycleAdapter;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class LoadingManager {

    /**
     * Volatile so the double-checked getInstance never hands out a partly built object.
     */
    private static volatile LoadingManager instance;
    private volatile CommonLoadingDialog loadingDialog;
    /**
     * Holds the callback from the latest showLoading call that got past the showing check. Only
     * the timeout runs it; hideLoading never does.
     */
    private ActionCallback callback;

    // 超时的时候回调
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // hideLoading removes this message, so the callback fires only if the dialog wasn't
            // hidden within 30 seconds.
            if (msg.what == 986124) {
                hideLoading();
                if (callback != null) {
                    callback.onAction();
                }
            }
        }
    };

    private LoadingManager() {
        // Registered once, when the singleton is built, so there is a single listener for the
        // whole process.
        YsdkCore.getInstance().getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);

                if (loadingDialog == null) {
                    return;
                }

                Activity dialogOwner = loadingDialog.getOwnerActivity();
                if (dialogOwner == null) {
                    return;
                }

                if (activity == dialogOwner) {
                    try {
                        Logger2.info("YSDK.CommonLoadingManager", "dismiss dialog when owner activity destroy");
                        // Only the dialog is dismissed here; a queued timeout stays. When it
                        // fires, hideLoading finds nothing showing and the callback still runs.
                        loadingDialog.dismiss();
                    } catch (Throwable t) {
                        Logger2.error("YSDK.CommonLoadingManager", "dismiss fail " + t.getMessage());
                    }
                }
            }

        });
    }

    public static LoadingManager getInstance() {
        if (instance == null) {
            synchronized (LoadingManager.class) {
                if (instance == null) {
                    instance = new LoadingManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns silently when there is no current activity or it is finishing. If a dialog is
     * already showing, cb is dropped and the earlier callback stays.
     */
    public void showLoading(ActionCallback cb) {

        final Activity activity = YsdkCore.getInstance().getCurrentActivity();
        if (activity == null) {
            Logger2.error("YSDK.CommonLoadingManager", "showLoading but act is null");
            return;
        }

        if (activity.isFinishing()) {
            Logger2.error("YSDK.CommonLoadingManager", "showLoading but act is finishing");
            return;
        }

        synchronized (LoadingManager.class) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                return;
            }

            callback = cb;
            // The dialog is created later, on the UI thread, which checks again so two quick
            // calls show one dialog.
            DialogUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            return;
                        }
                        loadingDialog = new CommonLoadingDialog(activity);
                        loadingDialog.show();
                        Message msg = Message.obtain();
                        msg.what = 986124;
                        // 30 * 1000 ms, so the timeout fires 30 seconds after the dialog is shown.
                        handler.sendMessageDelayed(msg, 30 * 1000);
                    } catch (Exception e) {
                        Logger2.error("YSDK.CommonLoadingManager", "showLoading fail " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Does nothing if no dialog exists or it isn't showing. The timeout is removed only after a
     * successful dismiss.
     */
    public void hideLoading() {
        synchronized (LoadingManager.class) {
            if (loadingDialog == null) {
                return;
            }
            try {
                if (!loadingDialog.isShowing()) {
                    return;
                }
                loadingDialog.dismiss();
                handler.removeMessages(986124);
            } catch (Exception e) {
                Logger2.error("YSDK.CommonLoadingManager", "hideLoading fail " + e.getMessage());
            }
        }
    }

    public void release() {
        // empty body
    }

}
