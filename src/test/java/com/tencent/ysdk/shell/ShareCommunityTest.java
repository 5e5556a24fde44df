package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.web.WebTestHost;
import com.tencent.ysdk.shell.framework.web.browser.BrowserController;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserManager;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The community share of a screenshot; a class of its own, so the share panel is made in this test's app. */
@RunWith(RobolectricTestRunner.class)
public class ShareCommunityTest {
    /**
     * Each callback appends "kind shareType retCode" here in arrival order, so the first entry is
     * the first outcome, for example "success BBS 0".
     */
    private final List<String> results = new ArrayList<String>();

    /** The float menu's page (browser type 1), where the community page opens. */
    private static WebBrowserView2 floatMenuPage() throws Exception {
        // getDeclaredField finds only a field declared on BrowserController itself, and it throws
        // NoSuchFieldException if none is named "view".
        Field view = BrowserController.class.getDeclaredField("view");
        view.setAccessible(true);
        return (WebBrowserView2) view.get(WebBrowserManager.getBrowser(1));
    }

    @Test
    public void communityShareOpensItsPageWhichReadsThePictureThroughTheBridge() throws Exception {
        Activity activity = WebTestHost.start();
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        IShareApi share = YSDKDynamicUtil.invoke("getShareApiInstance");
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
        // captureScreen takes its picture from this capturer.
        YSDKApi.setScreenCapturer(() -> picture);
        share.captureScreen();
        WebTestHost.await(() -> WebTestHost.windowView(activity, SharePanelView.class) != null);
        WebTestHost.windowView(activity, SharePanelView.class).findViewById(ResUtil.getId("com_tencent_ysdk_bbs")).performClick();
        // The community page lives in browser type 1, which exists only once the tap has been
        // handled.
        WebTestHost.await(() -> WebBrowserManager.getBrowser(1) != null);
        WebBrowserView2 page = floatMenuPage();
        ShadowWebView web = Shadow.extract(page.webView);
        // String.valueOf turns a null last URL into "null" before any page has loaded, so the
        // check fails instead of throwing.
        WebTestHost.await(() -> String.valueOf(web.getLastLoadedUrl()).startsWith("http://community.example/"));
        assertTrue(web.getLastLoadedUrl().contains("YSDKVersion=" + YSDKApi.getVersion()));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "jsb://getSharePicBase64/1/onPic"));
        WebTestHost.await(() -> String.valueOf(web.getLastLoadedUrl()).contains("onPic("));
        String script = web.getLastLoadedUrl();
        // "onPic(" is six characters, so the JSON argument starts six past its index. If it sits
        // at index 11, the argument starts at 17, and the last three characters of the script are
        // cut off.
        JSONObject answer = new JSONObject(script.substring(script.indexOf("onPic(") + 6, script.length() - 3));
        // The picture comes back as a JSON string inside "data", so it is parsed a second time.
        JSONObject data = new JSONObject(answer.getString("data"));
        assertTrue(data.getString("imageFile").length() > 0);

        // This reports a successful share from the page back through the bridge, and it should
        // reach onSuccess as a BBS share.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "jsb://shareCallBack/2/?result=SUCCESS"));
        WebTestHost.await(() -> !results.isEmpty());
        assertEquals("success BBS 0", results.get(0));
    }
}
