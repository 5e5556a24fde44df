package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ysdk.example.GameActivity;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Starts the example game against the stand-in server, signed in with QQ, for the UI tests. */
public final class UiTestHost {
    private UiTestHost() {
    }

    public static Activity startAndLogin() throws Exception {
        StubServer.start();
        // The SDK's init provider is set up before the game activity starts.
        Robolectric.setupContentProvider(YSDKInitProvider.class);
        // The "command" extra makes the example game sign in with QQ once it is set up.
        return Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("command", "login:QQ")).setup().get();
    }

    /**
     * Runs the main looper and lets the SDK's threads work until the condition holds (or 15 s of
     * its clock).
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 300 rounds of 50 ms looper clock give the 15 s limit, and the sleeps add about as much
        // wall time.
        for (int i = 0; i < 300; i++) {
            if (condition.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The sleep lets the SDK's other threads run, since idling the looper only runs
            // main-thread work.
            Thread.sleep(50);
        }
        // One last check after the final round, so a condition met during the last idle still
        // counts.
        return condition.call();
    }

    public static java.util.List<View> windows(Activity activity) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        // These are the views added through the window manager, as the shadow records them.
        return wm.getViews();
    }

    /** The window of the given type the SDK has added to the activity, or null. */
    public static <T> T window(Activity activity, Class<T> type) {
        for (View view : windows(activity)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first view of the given type in a view tree. */
    public static <T> T find(View root, Class<T> type) {
        // Depth-first, checking the root before its children.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void touch(View view, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        // The down and event times are both now, and meta state is 0. No offset is applied, so the
        // given coordinates are also the raw ones.
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        // Dispatch is synchronous, so the event can go back to the pool right away.
        event.recycle();
    }
}
