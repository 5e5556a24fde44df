/*
 * Tests the share API's panel, its QQ sharing and its screen capture. Before each test, startGame
 * starts the host activity, makes a red 8x8 bitmap, gets the share API through the dynamic invoke
 * and registers a callback that records every outcome in results. The tests read the panel's
 * targets by resource id, inspect the last Bundle that Tencent was handed, and count the uploads
 * the loopback server has received.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.shell.framework.web.WebTestHost;
import com.tencent.ysdk.stub.server.SharePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Activity activity;
    private IShareApi share;
    private Bitmap picture;
    /**
     * Outcomes are stored as "kind shareType retCode" in arrival order, and the tests read them by
     * index.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void startGame() {
        activity = WebTestHost.start();
        picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // The dynamic invoke is cast here to the share API.
        share = (IShareApi) YSDKDynamicUtil.invoke("getShareApiInstance");
        share.regShareCallBack(new ShareCallBack() {
            @Override
            public void onSuccess(ShareRet ret) {
                results.add("success " + ret.shareType + " " + ret.retCode);
            }

            @Override
            public void onError(ShareRet ret) {
                results.add("error " + ret.shareType + " " + ret.retCode);
            }

            @Override
            public void onCancel(ShareRet ret) {
                results.add("cancel " + ret.shareType + " " + ret.retCode);
            }
        });
    }

    /**
     * Resolves an id such as "qzone" to "com_tencent_ysdk_qzone" on the shown panel. Call it only
     * while the panel is showing: windowView yields null when the panel is gone, and findViewById
     * would then throw.
     */
    private View panelTarget(String id) {
        SharePanelView panel = WebTestHost.windowView(activity, SharePanelView.class);
        return panel.findViewById(ResUtil.getId("com_tencent_ysdk_" + id));
    }

    @Test
    public void sharePanelOffersTheTargetsAndATapShares() throws Exception {
        share.share(picture, "title", "summary", "ext1");
        WebTestHost.await(() -> WebTestHost.windowView(activity, SharePanelView.class) != null);
        // A plain share() hides the community target. The panel opened by captureScreen shows it,
        // as the last test checks.
        assertEquals(View.GONE, panelTarget("bbs").getVisibility());
        for (String id : new String[]{"qq", "qzone", "wx", "wx_time_line"}) {
            assertEquals(id, View.VISIBLE, panelTarget(id).getVisibility());
        }
        panelTarget("qzone").performClick();
        // The panel is removed as part of the click itself, so this check needs no wait.
        assertNull(WebTestHost.windowView(activity, SharePanelView.class));
        WebTestHost.await(() -> !results.isEmpty());
        assertEquals("success QZone 0", results.get(0));
        Bundle params = Tencent.getLastShareParams();
        // The picture must have been uploaded first: the first image URL points at the server's
        // /share/ path.
        assertTrue(params.getStringArrayList("imageUrl").get(0).contains("/share/"));
    }

    @Test
    public void pictureToQqIsUploadedAndTheResultComesBackThroughOnActivityResult() throws Exception {
        // SharePaths.received is static and may hold uploads from earlier tests, so the test
        // compares against this baseline rather than zero.
        int uploads = SharePaths.received.size();
        share.shareToQQFriend(picture, "title", "summary", "ext");
        WebTestHost.await(() -> !results.isEmpty());
        assertEquals("success QQFriend 0", results.get(0));
        // A single QQ share causes exactly one upload.
        assertEquals(uploads + 1, SharePaths.received.size());
        Bundle params = Tencent.getLastShareParams();
        String url = params.getString("imageUrl");
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("/share/"));
        // The uploaded picture's URL doubles as the target URL.
        assertEquals(url, params.getString("targetUrl"));

        // The next QQ share is answered as cancelled. The second outcome then carries the
        // user-cancel code.
        Tencent.cancelNext();
        share.shareToQQFriend(picture, "title", "summary", "ext");
        // The test waits for a second entry, because the first still holds the earlier success.
        WebTestHost.await(() -> results.size() == 2);
        assertEquals("cancel QQFriend " + ShareRet.ERR_QQ_ERR_USER_CANCEL, results.get(1));
    }

    @Test
    public void captureScreenUsesTheGamesCapturerAndNoneSetShowsNothing() throws Exception {
        // No capturer is set yet, so capturing must show nothing.
        share.captureScreen();
        // Real time lets background work run before the absence of the panel is checked.
        Thread.sleep(300);
        WebTestHost.await(() -> true);
        assertNull(WebTestHost.windowView(activity, SharePanelView.class));

        YSDKApi.setScreenCapturer(() -> picture);
        share.captureScreen();
        WebTestHost.await(() -> WebTestHost.windowView(activity, SharePanelView.class) != null);
        // This panel came from a screenshot, so the community target is visible, unlike the panel
        // opened by share().
        assertEquals(View.VISIBLE, panelTarget("bbs").getVisibility());
        // A click on the panel itself, outside any target, closes it at once.
        WebTestHost.windowView(activity, SharePanelView.class).performClick();
        assertNull(WebTestHost.windowView(activity, SharePanelView.class));
    }
}
