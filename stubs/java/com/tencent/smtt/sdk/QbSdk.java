// Stand-in for the X5 web view's (Tencent TBS) com.tencent.smtt.sdk.QbSdk: loading the X5 core. There
// is no X5 core here, so every WebView is the system one: initX5Environment reports, on the main
// thread, the core init done and the X5 view not loaded (onViewInitFinished(false)).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class QbSdk {
    private static int coreMinVersion;
    private static boolean forceSysWebView;
    private static Bundle userInfo;
    private static final Map<String, Object> settings = new HashMap<>();

    public static void setCoreMinVersion(int version) {
        coreMinVersion = version;
    }

    public static void forceSysWebView() {
        // Only stores the flag. No X5 core exists here, so every view is already the system one.
        forceSysWebView = true;
    }

    public static void setUserID(Context context, Bundle info) {
        userInfo = info;
    }

    public static void initTbsSettings(Map<String, Object> map) {
        if (map != null) {
            settings.putAll(map);
        }
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }
}
