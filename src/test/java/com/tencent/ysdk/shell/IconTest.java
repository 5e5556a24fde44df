/*
 * Drives the floating icon with touch events after a login. The icon window appears with three
 * configured menu items. A drag released on the right half docks it at the right edge and saves
 * its x for the user. A drop near the bottom of the screen opens the close dialog, and its cancel
 * button returns the icon to its earlier y and leaves it visible.
 */
package com.tencent.ysdk.shell;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IconTest {

    @Test
    public void iconShowsAfterLoginDocksAtTheNearestEdgeAndAsksBeforeClosing() throws Exception {
        final Activity activity = UiTestHost.startAndLogin();
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, FloatingIconView.class) != null));
        final FloatingIconView icon = UiTestHost.window(activity, FloatingIconView.class);
        assertEquals(3, IconConfig.getInstance().getMenuItems().size());
        final String openId = UserApi.getInstance().getLoginRecord().open_id;
        final int width = DensityUtil.getScreenWidth(activity);
        int height = DensityUtil.getScreenHeight(activity);

        // dragged to the right half and let go: it docks half past the right edge, kept for the user
        UiTestHost.touch(icon, ACTION_DOWN, 10, 100);
        UiTestHost.touch(icon, ACTION_MOVE, width - 80, 110);
        UiTestHost.touch(icon, ACTION_UP, width - 80, 110);
        // A saved x greater than the screen width minus the icon width means the icon rests partly
        // past the right edge, and getEdge reports 1 for that dock.
        assertTrue(UiTestHost.waitFor(() -> IconPrefs.getIconViewX(openId) > width - icon.getIconWidth()));
        assertEquals(1, icon.getEdge());

        // dropped on the close zone at the bottom: it asks; "keep using" puts it back
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        int startY = params.y;
        UiTestHost.touch(icon, ACTION_DOWN, 100, 100);
        // The move delta is height - 30 - startY, so y ends at height - 30. With a height of 800
        // and a startY of 200, the pointer goes from 100 to 670.
        UiTestHost.touch(icon, ACTION_MOVE, 100, 100 + height - 30 - startY);
        UiTestHost.touch(icon, ACTION_UP, 100, 100 + height - 30 - startY);
        assertTrue(UiTestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof IconCloseDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_cancel_close")).performClick();
        // Cancel must restore y to startY, the position before this drag.
        assertTrue(UiTestHost.waitFor(() -> ((WindowManager.LayoutParams) icon.getLayoutParams()).y == startY));
        assertEquals(View.VISIBLE, icon.getVisibility());
    }
}
