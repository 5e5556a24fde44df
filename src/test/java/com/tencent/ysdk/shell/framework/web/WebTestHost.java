/*
 * Boots the example game by starting the stub server, running the SDK's init provider and then
 * creating GameActivity. It also gives tests helpers for polling and for finding views. await ties
 * background SDK work to the main looper. windowView and find search the views added through the
 * activity's WindowManager, and web exposes the Robolectric shadow of a browser's WebView.
 */
package com.tencent.ysdk.shell.framework.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ysdk.example.GameActivity;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView2;
import com.tencent.ysdk.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.function.BooleanSupplier;

/** Starts the example game as Android would, and finds what the SDK put in its window. */
public final class WebTestHost {
    private WebTestHost() {
    }

    public static Activity start() {
        StubServer.start();
        // The provider is set up before the activity is built, as at app start, so the SDK is
        // initialised by the time GameActivity runs.
        Robolectric.setupContentProvider(YSDKInitProvider.class);
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Runs the main looper until cond holds (background work gets up to 10 s). */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        // At most 200 rounds of idling and then sleeping 50 ms, about 10 s in all; a condition
        // that already holds skips the loop.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle and check, so a timeout fails with an assertion rather than returning
        // quietly.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cond.getAsBoolean());
    }

    /** The view of the given class the SDK added to the activity's window, or null. */
    public static <T extends View> T windowView(Activity activity, Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View v : wm.getViews()) {
            T found = find(v, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        // The instanceof test sits in the loop condition, so a plain View skips the loop; the
        // search is depth first and returns the first match in child order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static ShadowWebView web(WebBrowserView2 browser) {
        return Shadow.extract(browser.webView);
    }
}
