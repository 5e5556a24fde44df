/*
 * Opens the floating menu by tapping the icon after a login and checks its layout and the ways to
 * close it. The tab row holds the three configured items. The first tab's title, a loaded nickname
 * and a bitmap avatar are awaited, an H5 tab loads its page in the menu's WebView, and the native
 * tab holds a SpeedTestView. The close button, the empty area and a back key each remove the menu
 * window, FloatIconManager.onTabSelected reopens it, and a last pass in landscape checks the tab
 * widths again.
 */
package com.tencent.ysdk.shell;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void tapOpensTheMenuWithTheConfiguredTabsAndItsButtonsClose() throws Exception {
        final Activity activity = UiTestHost.startAndLogin();
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, FloatingIconView.class) != null));
        FloatingIconView icon = UiTestHost.window(activity, FloatingIconView.class);
        UiTestHost.idle(1100);
        UiTestHost.touch(icon, ACTION_DOWN, 20, 120);
        // A down and an up at the same point with no move counts as a tap rather than a drag, and
        // it opens the menu.
        UiTestHost.touch(icon, ACTION_UP, 20, 120);
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, FloatMenuView.class) != null));
        final FloatMenuView menu = UiTestHost.window(activity, FloatMenuView.class);
        ViewGroup tabs = menu.findViewById(ResUtil.getId("com_tencent_ysdk_icon_float_view_vertical_Item"));
        assertEquals(3, tabs.getChildCount());
        assertEquals("礼包", ((MenuIcon) tabs.getChildAt(0)).titleView.getText().toString());
        assertEveryTabHasWidth(tabs);
        TextView nick = menu.findViewById(ResUtil.getId("com_tencent_ysdk_float_window_nick_name"));
        // The nickname and the avatar fill in later, so both are polled rather than read at once.
        assertTrue(UiTestHost.waitFor(() -> nick.getText().length() > 0));
        ImageView avatar = menu.findViewById(ResUtil.getId("com_tencent_ysdk_icon_xiaoxi_icon"));
        assertTrue(UiTestHost.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable));

        // an H5 tab loads its page in the SDK's web view; the native tab shows the speed test
        tabs.getChildAt(2).performClick();
        final WebView web = UiTestHost.find(menu, WebView.class);
        // String.valueOf turns a null URL, before any page has loaded, into text, so the poll
        // keeps going instead of throwing.
        assertTrue(UiTestHost.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("/h5/news")));
        tabs.getChildAt(1).performClick();
        FrameLayout nativeTab = menu.findViewById(ResUtil.getId("com_tencent_ysdk_icon_native_view_container"));
        assertTrue(nativeTab.getChildAt(0) instanceof SpeedTestView);

        // the close button and the empty area close it and bring the icon back
        menu.findViewById(ResUtil.getId("com_tencent_ysdk_float_window_close_button")).performClick();
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, FloatMenuView.class) == null));
        // The test keeps using the menu view found earlier, so reopening must show that same view
        // for the lookups below to reach it.
        FloatIconManager.getInstance().onTabSelected(0);
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, FloatMenuView.class) != null));
        menu.findViewById(ResUtil.getId("com_tencent_ysdk_float_window_empty_area")).performClick();
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, FloatMenuView.class) == null));
        FloatIconManager.getInstance().onTabSelected(0);
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, FloatMenuView.class) != null));
        // Only an ACTION_UP of the back key is sent, and that alone must close the menu.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, FloatMenuView.class) == null));
        assertEquals(View.VISIBLE, icon.getVisibility());

        // in landscape the tabs stand in a column, each still tappable
        RuntimeEnvironment.setQualifiers("+land");
        FloatIconManager.getInstance().onTabSelected(0);
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, FloatMenuView.class) != null));
        assertTrue(menu.isLandscape());
        ViewGroup column = menu.findViewById(ResUtil.getId("com_tencent_ysdk_icon_float_view_vertical_Item"));
        assertEveryTabHasWidth(column);
    }

    /**
     * Waits until a layout pass gives the first tab a width, then requires a nonzero width for
     * every child and names the failing index.
     */
    private static void assertEveryTabHasWidth(ViewGroup tabs) throws Exception {
        assertTrue(UiTestHost.waitFor(() -> tabs.getChildAt(0).getWidth() > 0));
        for (int i = 0; i < tabs.getChildCount(); i++) {
            assertTrue("tab " + i, tabs.getChildAt(i).getWidth() > 0);
        }
    }
}
