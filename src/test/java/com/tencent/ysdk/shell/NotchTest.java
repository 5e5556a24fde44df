/*
 * Checks that, with notch support on, dragging the floating icon far above the screen stops its
 * window at y 40, the notch height the device's ROM reports, while with support off the same drag
 * takes y below zero. The manufacturer is set on the build and RomChecker's cached ROM is cleared
 * first, so detection runs again for this device.
 */
package com.tencent.ysdk.shell;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import com.tencent.ysdk.api.YSDKApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotchTest {

    @After
    public void forgetTheRom() {
        // Clears the cached ROM after each test, so the manufacturer set here does not carry into
        // later tests.
        ReflectionHelpers.setStaticField(RomChecker.class, "cachedRom", null);
    }

    @Test
    public void withNotchSupportTheIconIsKeptBelowTheReportedNotch() throws Exception {
        // a Huawei phone whose ROM reports a 100 x 40 px notch at the top
        ShadowBuild.setManufacturer("HUAWEI");
        ReflectionHelpers.setStaticField(RomChecker.class, "cachedRom", null);
        final Activity activity = UiTestHost.startAndLogin();
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, FloatingIconView.class) != null));
        FloatingIconView icon = UiTestHost.window(activity, FloatingIconView.class);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();

        YSDKApi.setNotchSupport(true);
        UiTestHost.idle(1100);
        UiTestHost.touch(icon, ACTION_DOWN, 50, 300);
        // The move asks for a position far above the top. y is checked before ACTION_UP, so the
        // test sees the clamp applied during the drag and not any docking after release.
        UiTestHost.touch(icon, ACTION_MOVE, 50, -1000);
        assertEquals(40, params.y);
        UiTestHost.touch(icon, ACTION_UP, 50, -1000);

        YSDKApi.setNotchSupport(false);
        UiTestHost.idle(1100);
        UiTestHost.touch(icon, ACTION_DOWN, 50, 300);
        UiTestHost.touch(icon, ACTION_MOVE, 50, -1000);
        // Without notch support nothing holds the icon at the top, so the same drag leaves y
        // negative.
        assertTrue(params.y < 0);
        UiTestHost.touch(icon, ACTION_UP, 50, -1000);
    }
}
