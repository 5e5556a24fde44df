/*
 * Checks the float menu's speed-test tab. The test signs in with QQ, taps the floating icon to
 * open the menu and selects the second tab. It expects a finished measurement to show a 0.00% loss
 * and a delay in ms. It then unchecks the auto-start box and checks that a newly built
 * SpeedTestView reads the box as unchecked.
 */
package com.tencent.ysdk.shell;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    @Test
    public void speedTabMeasuresDelayAndLossAgainstTheServerAndKeepsTheAutoStartBox() throws Exception {
        final Activity activity = UiTestHost.startAndLogin();
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, FloatingIconView.class) != null));
        FloatingIconView icon = UiTestHost.window(activity, FloatingIconView.class);
        // This lets 1.1 s of main-looper time pass before the tap.
        UiTestHost.idle(1100);
        // A down and an up at the same raw point, 20 by 120, make a tap that opens the menu.
        UiTestHost.touch(icon, ACTION_DOWN, 20, 120);
        UiTestHost.touch(icon, ACTION_UP, 20, 120);
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, FloatMenuView.class) != null));
        FloatMenuView menu = UiTestHost.window(activity, FloatMenuView.class);
        ViewGroup tabs = menu.findViewById(ResUtil.getId("com_tencent_ysdk_icon_float_view_vertical_Item"));
        // Child 1 is the second tab, the one matching menu item 1 used below.
        tabs.getChildAt(1).performClick();
        final SpeedTestView speed = UiTestHost.find(menu, SpeedTestView.class);

        // the box is on by default, so showing the tab starts a test against the (loopback) server
        final TextView loss = speed.findViewById(ResUtil.getViewId("net_loss_rate_tv"));
        TextView delay = speed.findViewById(ResUtil.getViewId("wifi_delay_tv"));
        assertTrue(UiTestHost.waitFor(() -> loss.getText().length() > 0));
        // "0.00%" means no probe was lost to the server.
        assertEquals("0.00%", loss.getText().toString());
        assertTrue(delay.getText().toString().endsWith("ms"));

        CheckBox autoStart = speed.findViewById(ResUtil.getViewId("auto_start_speed_test_cb"));
        autoStart.setChecked(false);
        // A fresh view built for the same menu item has to read back the state the first view
        // stored.
        SpeedTestView again = new SpeedTestView(activity, IconConfig.getInstance().getMenuItems().get(1));
        assertFalse(((CheckBox) again.findViewById(ResUtil.getViewId("auto_start_speed_test_cb"))).isChecked());
    }
}
