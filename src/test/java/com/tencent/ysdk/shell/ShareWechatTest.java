/*
 * Checks that shares to WeChat carry the right scene and media, and that WeChat's reply reaches
 * the game's callback. It then checks that a web page's URL-share bridge calls reach QQ, QZone and
 * WeChat with title, summary and target in place. The test installs a package named com.tencent.mm
 * so the SDK finds WeChat, and it records callback outcomes in results. It reads each outgoing
 * request as WXAPIFactory's last request or Tencent's last share Bundle. wechatReplies stands in
 * for WeChat's answer by replaying the started intent through YSDKWXEntryActivity. The steps run
 * in order because each wait compares against the request that came before.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;
import com.tencent.ysdk.shell.framework.web.WebTestHost;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView2;
import com.tencent.ysdk.stub.server.UiPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** WeChat shares and a page's URL shares; a class of its own, so WeChat's handle is made in this test's app. */
@RunWith(RobolectricTestRunner.class)
public class ShareWechatTest {
    private Activity activity;
    /**
     * Outcomes are held as "kind shareType retCode" in the order they arrive.
     */
    private final List<String> results = new ArrayList<String>();

    /** WeChat replies by starting the WX entry activity, which hands its intent to the SDK. */
    private void wechatReplies() throws Exception {
        // A one-slot array lets the lambda store the intent, because captured locals must be
        // effectively final.
        Intent[] reply = new Intent[1];
        WebTestHost.await(() -> {
            // getNextStartedActivity removes the intent from the queue, so any intent without a
            // WeChat-share transaction is dropped while the loop polls.
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            // String.valueOf turns a missing extra into "null", which fails the prefix test
            // instead of throwing.
            if (started != null && String.valueOf(started.getStringExtra("wx_transaction")).startsWith("WXShare")) {
                reply[0] = started;
            }
            return reply[0] != null;
        });
        // Creating the entry activity with the captured intent delivers WeChat's answer to the
        // SDK.
        Robolectric.buildActivity(YSDKWXEntryActivity.class, reply[0]).create();
    }

    @Test
    public void pictureAndUrlToWechatCarryTheirSceneAndTheReplyReachesTheCallback() throws Exception {
        activity = WebTestHost.start();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Without this package installed, the SDK would not treat WeChat as present.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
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
        share.shareToWXFriend(picture, "title", "summary", "ext");
        WebTestHost.await(() -> WXAPIFactory.getLastReq() != null);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        // A friend share goes to the session scene and carries the picture as an image object.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        wechatReplies();
        // The reply is handled before this line, so the callback has already run by the time
        // results is read.
        assertEquals("success WXFriend 0", results.get(0));

        String picUrl = UiPaths.picUrl("thumb");
        // The next request is answered with error code -2, which the callback should report as a
        // user cancel rather than an error.
        WXAPIFactory.failNextReq(-2, "user cancel");
        share.shareURLToWXTimeline("title", "summary", "https://game.qq.com/act", picUrl, "ext");
        // This compares references, so the wait ends only when a new request replaces the friend
        // share.
        WebTestHost.await(() -> WXAPIFactory.getLastReq() != req);
        SendMessageToWX.Req urlReq = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, urlReq.scene);
        assertEquals("https://game.qq.com/act", ((WXWebpageObject) urlReq.message.mediaObject).webpageUrl);
        wechatReplies();
        assertEquals("cancel WXTimeLineURL " + ShareRet.ERR_WX_ERR_USER_CANCEL, results.get(1));

        // a page's URL shares reach QQ and WeChat with each field in its place, and the page hears back
        PageLauncher.open(activity, "https://game.qq.com/h5/index.html", null, 2, null, null);
        WebTestHost.await(() -> WebTestHost.windowView(activity, WebBrowserView2.class) != null);
        WebBrowserView2 page = WebTestHost.windowView(activity, WebBrowserView2.class);
        // The page's values are URL-encoded: "Gift%20week" decodes to "Gift week", which is the
        // title the asserts expect.
        String query = "?thumbURL=" + Uri.encode(picUrl) + "&pageURL=" + Uri.encode("https://game.qq.com/gift")
                + "&title=Gift%20week&description=Free%20gems&extInfo=ext";
        for (String target : new String[] {"QQFriend", "QZone"}) {
            // The earlier Bundle's reference is kept so the wait can tell when a new share has
            // been sent.
            Bundle before = Tencent.getLastShareParams();
            assertTrue(WebTestHost.web(page).getWebViewClient().shouldOverrideUrlLoading(page.webView,
                    "jsb://shareURLTo" + target + "/1/onShare" + query));
            // Only sending is checked for QQ and QZone; no reply is simulated for them.
            WebTestHost.await(() -> Tencent.getLastShareParams() != before);
            Bundle sent = Tencent.getLastShareParams();
            assertEquals("Gift week", sent.getString("title"));
            assertEquals("Free gems", sent.getString("summary"));
            assertEquals("https://game.qq.com/gift", sent.getString("targetUrl"));
        }
        // Each WeChat target gets its own callback name, onShareWXFriend or onShareWXTimeline, so
        // the wait after the reply matches only this round.
        for (String target : new String[] {"WXFriend", "WXTimeline"}) {
            SendMessageToWX.Req before = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
            assertTrue(WebTestHost.web(page).getWebViewClient().shouldOverrideUrlLoading(page.webView,
                    "jsb://shareURLTo" + target + "/2/onShare" + target + query));
            WebTestHost.await(() -> WXAPIFactory.getLastReq() != before);
            SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
            assertEquals("Gift week", sent.message.title);
            assertEquals("Free gems", sent.message.description);
            assertEquals("https://game.qq.com/gift", ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
            // The page hears back only after WeChat's reply has been replayed, so this call must
            // come before the wait below.
            wechatReplies();
            WebTestHost.await(() -> String.valueOf(WebTestHost.web(page).getLastLoadedUrl()).contains("onShare" + target));
        }
    }
}
