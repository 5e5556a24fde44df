package com.tencent.ysdk.shell.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.PageLauncher;
import com.tencent.ysdk.shell.framework.web.browser.BrowserController;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserManager;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView2;
import com.tencent.ysdk.stub.TestUsers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private Activity activity;
    private WebBrowserView2 browser;
    private ShadowWebView web;
    /**
     * Close codes passed to onFinish, in arrival order; every page a test opens shares this list.
     */
    private final List<Integer> finished = new ArrayList<Integer>();

    @Before
    public void startGame() throws Exception {
        activity = WebTestHost.start();
        openPage();
    }

    @After
    public void closePage() {
        WebBrowserManager.destroyBrowser(2);
    }

    private void openPage() throws Exception {
        PageLauncher.open(activity, "https://game.qq.com/h5/index.html", null, 2, null, new BrowserController.BrowserListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(int close) {
                finished.add(close);
            }

            @Override
            public void onRelease() {
            }
        });
        // Polls, idling the main looper, until a WebBrowserView2 is attached to the activity's
        // window; browser and web are set only after that and are replaced each time openPage
        // runs.
        WebTestHost.await(() -> WebTestHost.windowView(activity, WebBrowserView2.class) != null);
        browser = WebTestHost.windowView(activity, WebBrowserView2.class);
        web = WebTestHost.web(browser);
    }

    /** The page's call as its own link would make it; returns what the page's callback got. */
    private JSONObject call(String jsb, String callback) throws Exception {
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(browser.webView, jsb));
        return answer(callback);
    }

    private JSONObject answer(String callback) throws Exception {
        // The reply script calls the callback only if it is a function; for onVersion the awaited
        // prefix is javascript:if(typeof onVersion==='function'){onVersion(.
        String prefix = "javascript:if(typeof " + callback + "==='function'){" + callback + "(";
        // String.valueOf turns a null last URL into the text null, which never matches, so polling
        // goes on until the reply is loaded.
        WebTestHost.await(() -> String.valueOf(web.getLastLoadedUrl()).startsWith(prefix));
        String script = web.getLastLoadedUrl();
        // The JSON argument is what lies between the prefix and the script's last three
        // characters, which are dropped.
        return new JSONObject(script.substring(prefix.length(), script.length() - 3));
    }

    @Test
    public void pageCallsRunBridgeMethodsAndAnswerTheirCallback() throws Exception {
        // The 1 after the method name comes back as seqid, so a page can pair each reply with its
        // call.
        JSONObject version = call("jsb://getYSDKVersion/1/onVersion", "onVersion");
        assertEquals(0, version.getInt("result"));
        assertEquals(1, version.getInt("seqid"));
        assertEquals(YSDKApi.getVersion(), version.getString("data"));

        // queryfields names the fields wanted, separated by |: osVer and network come back, and
        // resolution, not asked for, is left out. data is itself a JSON string, hence the second
        // parse.
        JSONObject info = call("jsb://getMobileInfo/2/onInfo?queryfields=osVer|network", "onInfo");
        JSONObject data = new JSONObject(info.getString("data"));
        assertEquals(35, data.getInt("osVer"));
        assertTrue(data.getJSONObject("network").has("groupNetType"));
        assertFalse(data.has("resolution"));

        // A method the bridge does not know still gets a reply on its callback, with result -3.
        JSONObject unknown = call("jsb://noSuchMethod/3/onUnknown", "onUnknown");
        assertEquals(-3, unknown.getInt("result"));
    }

    @Test
    public void batchedCallsFromTheConsoleRunInOrder() throws Exception {
        String batch = "[{\"method\":\"setClipboard\",\"seqid\":4,\"callback\":\"onCopy\",\"args\":{\"content\":\"gift code 42\"}},"
                + "{\"method\":\"getChannel\",\"seqid\":5,\"callback\":\"onChannel\"}]";
        // The batch arrives as a console message rather than a link, with the JSON array
        // URL-encoded into param because it holds quotes, braces and spaces.
        web.getWebChromeClient().onConsoleMessage(new android.webkit.ConsoleMessage(
                "jsb://callBatch/0/?param=" + Uri.encode(batch), "", 0, android.webkit.ConsoleMessage.MessageLevel.LOG));
        // Only the second call's reply is awaited; by then the clipboard must already hold the
        // first call's text, which is how in-order running is checked.
        JSONObject channel = answer("onChannel");
        assertEquals(5, channel.getInt("seqid"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void closeCallAndAntiAddictionInterfaceCloseThePage() throws Exception {
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(browser.webView, "jsb://closeWebView/6/"));
        WebTestHost.await(() -> finished.size() == 1);
        assertNull(WebBrowserManager.getBrowser(2));

        openPage();
        Object zkPage = web.getJavascriptInterface("__zkPage__");
        // setAccessible lets invoke succeed even when the interface object's class is not public,
        // which getMethod alone does not allow.
        Method close = zkPage.getClass().getMethod("closeWebView");
        close.setAccessible(true);
        close.invoke(zkPage);
        WebTestHost.await(() -> finished.size() == 2);
        // Closing through the interface reaches onFinish with 4 and also unregisters the page.
        assertEquals(Integer.valueOf(4), finished.get(1));
        assertNull(WebBrowserManager.getBrowser(2));
    }

    @Test
    public void h5GameLoginRelationAndPayReachTheSdk() throws Exception {
        // The login reply carries flag 0 and the open id that TestUsers gives for that kind and
        // id.
        JSONObject login = call("jsb://requestQQLogin/7/onLogin", "onLogin");
        JSONObject user = new JSONObject(login.getString("data"));
        assertEquals(0, user.getInt("flag"));
        assertEquals(TestUsers.openId("qq", "1000001"), user.getString("open_id"));

        JSONObject relation = new JSONObject(call("jsb://requestUserInfo/8/onRelation", "onRelation").getString("data"));
        assertEquals(0, relation.getInt("flag"));
        // The relation reply must name the same user the login call just returned, so the second
        // call sees the first call's login.
        assertEquals(user.getString("open_id"), relation.getString("openid"));

        // Charge arguments ride in the query; the reply has pay_state with a nonzero flag, so the
        // test checks that a result reaches the page, not that a payment completed.
        JSONObject pay = new JSONObject(call("jsb://requestCharge/9/onPay?zoneid=1&save_value=60", "onPay").getString("data"));
        assertTrue(pay.has("pay_state"));
        assertTrue(pay.getInt("flag") != 0);
    }
}
