/*
 * Checks that the debug icon requested through the public API is still absent 2.5 seconds after
 * the call but appears later, and that tapping it clears the debug HTTP domain that useTestDomain
 * stored beforehand.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugIconTest {

    @Test
    public void debugIconShowsAfterThreeSecondsAndATapClearsTheDebugDomain() throws Exception {
        final Activity activity = UiTestHost.startAndLogin();
        DebugHelper.getInstance().useTestDomain();
        YSDKApi.showDebugIcon(activity);
        UiTestHost.idle(2500);
        // At 2500 ms no icon window may exist yet, and waitFor then lets the clock run on until it
        // shows.
        assertEquals(null, UiTestHost.window(activity, DebugIconView.class));
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, DebugIconView.class) != null));
        UiTestHost.window(activity, DebugIconView.class).performClick();
        // An empty stored value, with an empty default, means the tap removed or blanked the debug
        // domain key.
        assertEquals("", DebugConfigStore.getString("key_debug_http_domain", ""));
    }
}
