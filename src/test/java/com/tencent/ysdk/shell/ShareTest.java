package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;
import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.shell.framework.web.WebTestHost;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;
import com.tencent.ysdk.stub.server.SharePaths;
import com.tencent.ysdk.stub.server.UiPaths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Activity activity;
    private IShareApi share;
    private Bitmap picture;
    private final List<String> results = new ArrayList<String>();

    @Before
    public void startGame() {
        activity = WebTestHost.start();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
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

    private View panelTarget(String id) {
        SharePanelView panel = WebTestHost.windowView(activity, SharePanelView.class);
        return panel.findViewById(ResUtil.getId("com_tencent_ysdk_" + id));
    }

    @Test
    public void sharePanelOffersTheTargetsAndATapShares() throws Exception {
        share.share(picture, "title", "summary", "ext1");
        WebTestHost.await(() -> WebTestHost.windowView(activity, SharePanelView.class) != null);
        assertEquals(View.GONE, panelTarget("bbs").getVisibility());
        for (String id : new String[]{"qq", "qzone", "wx", "wx_time_line"}) {
            assertEquals(id, View.VISIBLE, panelTarget(id).getVisibility());
        }
        panelTarget("qzone").performClick();
        assertNull(WebTestHost.windowView(activity, SharePanelView.class));
        WebTestHost.await(() -> !results.isEmpty());
        assertEquals("success QZone 0", results.get(0));
        Bundle params = Tencent.getLastShareParams();
        assertTrue(params.getStringArrayList("imageUrl").get(0).contains("/share/"));
    }

    @Test
    public void pictureToQqIsUploadedAndTheResultComesBackThroughOnActivityResult() throws Exception {
        int uploads = SharePaths.received.size();
        share.shareToQQFriend(picture, "title", "summary", "ext");
        WebTestHost.await(() -> !results.isEmpty());
        assertEquals("success QQFriend 0", results.get(0));
        assertEquals(uploads + 1, SharePaths.received.size());
        Bundle params = Tencent.getLastShareParams();
        String url = params.getString("imageUrl");
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("/share/"));
        assertEquals(url, params.getString("targetUrl"));

        Tencent.cancelNext();
        share.shareToQQFriend(picture, "title", "summary", "ext");
        WebTestHost.await(() -> results.size() == 2);
        assertEquals("cancel QQFriend " + ShareRet.ERR_QQ_ERR_USER_CANCEL, results.get(1));
    }

    /** WeChat replies by starting the WX entry activity, which hands its intent to the SDK. */
    private void wechatReplies() throws Exception {
        Intent[] reply = new Intent[1];
        WebTestHost.await(() -> {
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (started != null && String.valueOf(started.getStringExtra("wx_transaction")).startsWith("WXShare")) {
                reply[0] = started;
            }
            return reply[0] != null;
        });
        Robolectric.buildActivity(YSDKWXEntryActivity.class, reply[0]).create();
    }

    @Test
    public void pictureAndUrlToWechatCarryTheirSceneAndTheReplyReachesTheCallback() throws Exception {
        share.shareToWXFriend(picture, "title", "summary", "ext");
        WebTestHost.await(() -> WXAPIFactory.getLastReq() != null);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        wechatReplies();
        assertEquals("success WXFriend 0", results.get(0));

        String picUrl = UiPaths.picUrl("thumb");
        WXAPIFactory.failNextReq(-2, "user cancel");
        share.shareURLToWXTimeline(picUrl, "https://game.qq.com/act", "title", "summary", "ext");
        WebTestHost.await(() -> WXAPIFactory.getLastReq() != req);
        SendMessageToWX.Req urlReq = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, urlReq.scene);
        assertEquals("https://game.qq.com/act", ((WXWebpageObject) urlReq.message.mediaObject).webpageUrl);
        wechatReplies();
        assertEquals("cancel WXTimeLineURL " + ShareRet.ERR_WX_ERR_USER_CANCEL, results.get(1));
    }

    @Test
    public void captureScreenUsesTheGamesCapturerAndNoneSetShowsNothing() throws Exception {
        share.captureScreen();
        Thread.sleep(300);
        WebTestHost.await(() -> true);
        assertNull(WebTestHost.windowView(activity, SharePanelView.class));

        YSDKApi.setScreenCapturer(() -> picture);
        share.captureScreen();
        WebTestHost.await(() -> WebTestHost.windowView(activity, SharePanelView.class) != null);
        assertEquals(View.VISIBLE, panelTarget("bbs").getVisibility());
    }

    @Test
    public void communityShareOpensItsPageWhichReadsThePictureThroughTheBridge() throws Exception {
        YSDKApi.setScreenCapturer(() -> picture);
        share.captureScreen();
        WebTestHost.await(() -> WebTestHost.windowView(activity, SharePanelView.class) != null);
        panelTarget("bbs").performClick();
        WebTestHost.await(() -> WebTestHost.windowView(activity, FloatWindowWebView.class) != null
                && String.valueOf(((ShadowWebView) Shadow.extract(WebTestHost.windowView(activity, FloatWindowWebView.class).webView)).getLastLoadedUrl()).startsWith("http://community.example/"));
        FloatWindowWebView page = WebTestHost.windowView(activity, FloatWindowWebView.class);
        ShadowWebView web = Shadow.extract(page.webView);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "jsb://getSharePicBase64/1/onPic"));
        WebTestHost.await(() -> String.valueOf(web.getLastLoadedUrl()).contains("onPic("));
        String script = web.getLastLoadedUrl();
        JSONObject answer = new JSONObject(script.substring(script.indexOf("onPic(") + 6, script.length() - 3));
        JSONObject data = new JSONObject(answer.getString("data"));
        assertTrue(data.getString("imageFile").length() > 0);

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "jsb://shareCallBack/2/?result=SUCCESS"));
        WebTestHost.await(() -> !results.isEmpty());
        assertEquals("success BBS 0", results.get(0));
    }
}
