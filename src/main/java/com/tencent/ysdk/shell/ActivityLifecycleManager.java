package com.tencent.ysdk.shell;

import android.app.Activity;

import com.tencent.ysdk.module.icon.IIconApi;

/**
 * Hands the activity lifecycle YsdkCore receives to the floating icon module ("icon"): resume
 * shows the icon, pause clears its bubble, destroy closes its views. It is also the icon API the
 * SDK hands out and tells the icon version.
 */
public class ActivityLifecycleManager implements IIconApi {
    private static volatile ActivityLifecycleManager instance;

    /** Per-icon flags (the red point of an icon id), kept in the SDK's "sp_data" store. */
    public final Preferences preferences = new Preferences();

    private ActivityLifecycleManager() {
    }

    /**
     * Double-checked locking. The field must stay volatile so no thread sees a half-built
     * instance.
     */
    public static ActivityLifecycleManager getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycleManager.class) {
                if (instance == null) {
                    instance = new ActivityLifecycleManager();
                }
            }
        }
        return instance;
    }

    /**
     * The same singleton that receives the lifecycle calls.
     */
    public static IIconApi getIconApi() {
        return getInstance();
    }

    private BaseModule iconModule() {
        return ModuleManager.getInstance().getModule("icon");
    }

    private MsgIconView iconView() {
        BaseModule module = iconModule();
        // Null when there is no "icon" module or it is not a MsgIconView. onResume, onPause and
        // getVersion then do nothing.
        return module instanceof MsgIconView ? (MsgIconView) module : null;
    }

    public void onResume(Activity activity) {
        MsgIconView icon = iconView();
        if (icon != null) {
            icon.showIcon();
        }
    }

    public void onPause(Activity activity) {
        MsgIconView icon = iconView();
        if (icon != null) {
            icon.clearBubble();
        }
    }

    public void onDestroy(Activity activity) {
        // Unlike resume and pause, destroy reaches any module registered as "icon", even one that
        // is not a MsgIconView.
        BaseModule module = iconModule();
        if (module != null) {
            module.onDestroy();
        }
    }

    /** The icon's version, or "" without an icon module. */
    public String getVersion() {
        MsgIconView icon = iconView();
        return icon == null ? "" : icon.getIconVersion();
    }

    public String getGameIconVersion() {
        return getVersion();
    }

    public static class Preferences {
        public void putBoolean(String key, boolean value) {
            DebugConfigStore.put(key, value);
        }
    }
}
