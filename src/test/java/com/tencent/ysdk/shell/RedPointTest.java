/*
 * Checks red points for menu tabs whose news is newer than what the user has seen. After a login
 * the icon shows a red point on one of its sides. Opening the menu marks the first tab as seen and
 * sends a clean_badges request for the icon, and setFloatTabs sends one for a tab. Requests are
 * confirmed through the list that UiPaths records on the stub server.
 */
package com.tencent.ysdk.shell;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.tencent.ysdk.stub.server.StubServer;
import com.tencent.ysdk.stub.server.UiPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedPointTest {

    /**
     * Scans every request recorded so far for a /msg/clean_badges call whose target parameter
     * matches. The tests poll it with waitFor, since the request may arrive later.
     */
    private static boolean cleaned(String target) {
        for (StubServer.Request request : UiPaths.received) {
            if ("/msg/clean_badges".equals(request.path) && target.equals(request.param("target"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newerTabNewsShowsRedPointsAndOpeningClearsThem() throws Exception {
        final Activity activity = UiTestHost.startAndLogin();
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, FloatingIconView.class) != null));
        FloatingIconView icon = UiTestHost.window(activity, FloatingIconView.class);
        MenuItem gift = IconConfig.getInstance().getMenuItems().get(0);
        MenuItem news = IconConfig.getInstance().getMenuItems().get(2);
        assertTrue(gift.isRedPointAndroid() && news.isRedPointAndroid());
        // The red point may be on the right or the left view, depending on the side the icon sits,
        // so either being visible passes.
        assertTrue(icon.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_icon_redr")).getVisibility() == View.VISIBLE
                || icon.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_icon_redl")).getVisibility() == View.VISIBLE);

        // opening the menu shows the first tab: its news counts as seen, the icon's badge is cleared
        UiTestHost.idle(1100);
        UiTestHost.touch(icon, ACTION_DOWN, 20, 120);
        UiTestHost.touch(icon, ACTION_UP, 20, 120);
        assertTrue(UiTestHost.waitFor(() -> cleaned("icon_red_point")));
        // needShow compares a timestamp per red-point id. The gift tab's own lastTs is now seen,
        // the news tab has not been opened, and a timestamp one above the gift's counts as new
        // again: with a lastTs of 1000, 1001 shows again.
        assertFalse(RedPointManager.needShow(gift.getRedPointId(), gift.getLastTs()));
        assertTrue(RedPointManager.needShow(news.getRedPointId(), news.getLastTs()));
        assertTrue(RedPointManager.needShow(gift.getRedPointId(), String.valueOf(Long.parseLong(gift.getLastTs()) + 1)));

        // the page clears a tab's badge through the icon manager
        FloatIconManager.getInstance().setFloatTabs("tab_news");
        assertTrue(UiTestHost.waitFor(() -> cleaned("tab_news")));
    }
}
