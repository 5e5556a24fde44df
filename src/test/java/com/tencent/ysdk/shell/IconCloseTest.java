/*
 * Checks the floating-icon close dialog after a login. Once the per-user close count is 3, the
 * dialog shows its do-not-ask-again option; choosing it and confirming raises the count to 4 and
 * makes isIconNeeded report false.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconCloseTest {

    @Test
    public void afterThreeClosesTheDialogOffersNotToAskAgain() throws Exception {
        final Activity activity = UiTestHost.startAndLogin();
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, FloatingIconView.class) != null));
        assertTrue(IconCloseDialog.isIconNeeded());
        String openId = UserApi.getInstance().getLoginRecord().open_id;
        // The close count is kept per open_id, so the id comes from the current login record
        // before the count is seeded.
        IconPrefs.setIconCloseCount(openId, 3);
        IconCloseDialog dialog = new IconCloseDialog(activity, null);
        dialog.show();
        View noTips = dialog.findViewById(ResUtil.getViewId("com_tencent_ysdk_ll_close_floating_ball_not_tips"));
        assertEquals(View.VISIBLE, noTips.getVisibility());
        // The option is chosen before the confirm button, and the confirm is what raises the count
        // and stops the icon.
        noTips.performClick();
        dialog.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_confirm_close")).performClick();
        assertEquals(4, IconPrefs.getIconCloseCount(openId));
        assertFalse(IconCloseDialog.isIconNeeded());
    }
}
