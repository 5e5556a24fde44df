/*
 * Checks that the splash ad shown after sign-in counts down and closes by itself. It also checks
 * that the full-screen picture pager opens at the requested page, labels pages "n/total" and
 * closes its window. The ad window is found as the window that holds the skip view, and the
 * counter is looked up on each page the pager holds.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tencent.ysdk.stub.server.UiPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    /**
     * The ad window has no type of its own to match, so the search takes the first window root
     * that contains the skip view, or returns null.
     */
    private static View adWindow(Activity activity) {
        for (View root : UiTestHost.windows(activity)) {
            if (root.findViewById(ResUtil.getId("com_tencent_ysdk_ad_jumpover")) != null) {
                return root;
            }
        }
        return null;
    }

    /** Whether a page of the pager shows the given "n/total" counter. */
    private static boolean showsCounter(FullScreenView pager, String counter) {
        // The pager holds several pages at a time, so each child is searched for the counter text
        // rather than only the current one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = pager.getChildAt(i).findViewById(ResUtil.getId("com_tencent_ysdk_fullscreenpic_textView"));
            if (text != null && counter.contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void splashAdCountsDownAndPicturesPageWithACounter() throws Exception {
        final Activity activity = UiTestHost.startAndLogin();
        assertTrue(UiTestHost.waitFor(() -> adWindow(activity) != null));
        final TextView skip = adWindow(activity).findViewById(ResUtil.getId("com_tencent_ysdk_ad_jumpover"));
        // The test waits until the skip label shows its countdown text.
        assertTrue(UiTestHost.waitFor(() -> "跳过 2".contentEquals(skip.getText())));
        // After 3.1 s of looper time the countdown has run out and the ad window has to be gone.
        UiTestHost.idle(3100);
        assertEquals(null, adWindow(activity));

        ArrayList<String> pics = new ArrayList<String>(Arrays.asList(UiPaths.picUrl("a"), UiPaths.picUrl("b"), UiPaths.picUrl("c")));
        // Three pictures are shown starting at index 1, the second picture.
        FullScreenPicManager.getInstance(activity).showFullScreenPic(pics, 1);
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, FullScreenView.class) != null));
        FullScreenView pager = UiTestHost.window(activity, FullScreenView.class);
        UiTestHost.idle(100);
        assertEquals(1, pager.getCurrentItem());
        // Index 2 is the last of three pictures, so its counter is one-based and reads "3/3".
        pager.setCurrentItem(2);
        assertTrue(UiTestHost.waitFor(() -> showsCounter(pager, "3/3")));
        // Closing the pager removes its window at once.
        pager.close();
        assertEquals(null, UiTestHost.window(activity, FullScreenView.class));
    }
}
