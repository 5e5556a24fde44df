package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.web.browser.BrowserController;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserManager;

import java.util.HashMap;

/**
 * Opens pages: an http(s) URL in the SDK's browser of the given type (one browser per type), any
 * other scheme in the app that handles it. The browser's size comes from the extras'
 * webview_portrait/landscape_width/height percentages; without them the browser's default size
 * is used.
 */
public class PageLauncher {

    public static void openUrl(Context context, String url, int type) {
        open(context, url, null, type, null, null);
    }

    public static void open(final Context context, final String url, final HashMap cookies, final int type,
            final HashMap extras, final BrowserController.BrowserListener listener) {
        if (TextUtils.isEmpty(url) || context == null) {
            Logger2.error("YSDK_BROWSER", "open url is empty");
            return;
        }
        // Any scheme starting with "http" takes the browser path, https included.
        if (!url.startsWith("http")) {
            launch(context, url);
            return;
        }
        // The browser is created and loaded on the main thread, whatever thread called open.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The size keys are chosen by orientation when the task runs, not when open was
                // called.
                boolean portrait = context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT;
                String prefix = portrait ? "webview_portrait_" : "webview_landscape_";
                float width = percent(extras, prefix + "width");
                float height = percent(extras, prefix + "height");
                // Browsers are reused per type, so each open replaces that browser's listener.
                BrowserController browser = WebBrowserManager.getOrCreate(type, context, width, height);
                browser.setListener(listener);
                browser.load(url, cookies, extras);
            }
        });
    }

    /** A URL of another scheme (tmast://, weixin:// ...) goes to the app that handles it. */
    public static void launch(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed because the context may not be an activity; callers pass the app
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.error("YSDK_BROWSER", "no app for " + url);
        }
    }

    /**
     * A missing or unparsable value gives 0.
     */
    private static float percent(HashMap extras, String key) {
        Object value = extras == null ? null : extras.get(key);
        try {
            return value == null ? 0 : Float.parseFloat(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
