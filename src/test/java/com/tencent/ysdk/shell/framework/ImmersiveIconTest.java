/*
 * Checks the immersive icon and the launch gift. With the immersive switch set as a system
 * property, the test signs in and records each feature's red-point state by tag. It expects
 * community news to be reported, then expects it to be cleared by opening that feature. It then
 * starts the game as if launched from YYB and checks that the launch is kept until the gift view
 * is shown. Finally it checks that a ConfigItem handed to the login callback reaches the gift
 * listener as key and value.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.ysdk.example.GameActivity;
import com.tencent.ysdk.shell.ConfigItem;
import com.tencent.ysdk.shell.ImmersiveIconApi;
import com.tencent.ysdk.shell.LaunchGiftController;
import com.tencent.ysdk.shell.UiTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveIconTest {

    @Test
    public void immersiveFeaturesReportRedPointsAndTheLaunchGiftKeepsTheLaunchFromYyb() throws Exception {
        // The property has to be set before sign-in so it applies at start. It is cleared in
        // finally so it does not leak into later tests.
        System.setProperty("ysdk.YSDK_IMMERSIVE_ICON_SWITCH", "1");
        try {
            UiTestHost.startAndLogin();
            final ImmersiveIconApi icon = YSDKInnerApi.getImmersiveIconApiInstance();
            final Map<String, Boolean> states = new ConcurrentHashMap<String, Boolean>();
            assertTrue(UiTestHost.waitFor(() -> {
                // The listener is registered again on every poll until the community tag reports
                // true. It stores the latest state for each tag.
                icon.regOnStateChangeListener((tag, hasNew) -> states.put(tag, hasNew));
                return Boolean.TRUE.equals(states.get("community"));
            }));
            // opening a feature marks its news as seen
            icon.showIcon("community", null);
            assertTrue(UiTestHost.waitFor(() -> Boolean.FALSE.equals(states.get("community"))));
        } finally {
            System.clearProperty("ysdk.YSDK_IMMERSIVE_ICON_SWITCH");
        }

        // the game started by YYB: the launch is kept until the gift view is shown
        Robolectric.buildActivity(GameActivity.class, new Intent()
                .putExtra("INTENT_LAUNCH_FROM_YYB", true).putExtra("INTENT_LAUNCH_FROM_YYB_PARAM", "guid-1")).setup();
        LaunchGiftController gift = YSDKInnerApi.getLaunchGiftApiInstance();
        // A start from YYB is kept as a pending launch gift.
        assertTrue(gift.checkLaunchGift());
        final String[] received = new String[1];
        gift.regOnLaunchGiftListener((key, time, value) -> received[0] = key + "=" + value);
        gift.setGameUID("player-7");
        gift.showLaunchGiftView();
        // Showing the gift view uses up the pending launch.
        assertFalse(gift.checkLaunchGift());
        ConfigItem item = new ConfigItem();
        item.key = "gift";
        item.value = "100 coins";
        // The listener joins key and value, so the item yields "gift=100 coins".
        gift.setLoginCallback(item);
        assertEquals("gift=100 coins", received[0]);
    }
}
