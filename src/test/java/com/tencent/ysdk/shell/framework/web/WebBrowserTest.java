/*
 * Checks how the SDK's web page behaves as a view in the game's window: opening with cookies and a
 * user agent, closing by back key, close button or outside tap, the error page and its refresh,
 * and a page kept hidden until it has loaded. open launches the page through PageLauncher with a
 * type, cookies and extras, then waits for the WebBrowserView2 to appear. The listener appends
 * each onFinish code to finished, which the tests read by position. The tests use page types 32, 4
 * and 8, and @After destroys all three so no page outlives its test.
 */
package com.tencent.ysdk.shell.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;

import com.tencent.ysdk.shell.PageLauncher;
import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.framework.web.browser.BrowserController;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserManager;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    private static final String URL = "https://game.qq.com/act/index.html?a=1";
    private Activity activity;
    private final List<Integer> finished = new ArrayList<Integer>();

    @Before
    public void startGame() {
        activity = WebTestHost.start();
    }

    @After
    public void closePages() {
        WebBrowserManager.destroyBrowser(32);
        WebBrowserManager.destroyBrowser(4);
        WebBrowserManager.destroyBrowser(8);
    }

    /**
     * Returns the first WebBrowserView2 found in the window, so an earlier page must be closed
     * before the next open, or the old view comes back; cookies and extras may be null.
     */
    private WebBrowserView2 open(int type, HashMap<String, String> cookies, HashMap<String, String> extras) throws Exception {
        PageLauncher.open(activity, URL, cookies, type, extras, new BrowserController.BrowserListener() {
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
        WebTestHost.await(() -> WebTestHost.windowView(activity, WebBrowserView2.class) != null);
        return WebTestHost.windowView(activity, WebBrowserView2.class);
    }

    @Test
    public void pageOpensWithCookiesAndUserAgentThenBackCloses() throws Exception {
        HashMap<String, String> cookies = new HashMap<String, String>();
        cookies.put("zone", "7");
        WebBrowserView2 browser = open(32, cookies, null);
        assertEquals(URL, WebTestHost.web(browser).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(URL);
        // zone=7 comes from the caller, while appid and pkg_name are added by the SDK; the whole
        // cookie string is the failure message.
        assertTrue(cookie, cookie.contains("zone=7") && cookie.contains("appid=1000001")
                && cookie.contains("pkg_name=" + activity.getPackageName()));
        // The user agent must end with the JVersion segment, after YSDKVersion and GameIcon
        // segments that may hold any value.
        assertTrue(browser.webView.getSettings().getUserAgentString().matches(".*YSDKVersion/.+/GameIcon/.+/JVersion/1\\.1\\.0"));

        // The back key goes to the browser view; the page then closes with code 3, type 32 is
        // unregistered and the view leaves the window.
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        WebTestHost.await(() -> !finished.isEmpty());
        assertEquals(Integer.valueOf(3), finished.get(0));
        assertNull(WebBrowserManager.getBrowser(32));
        assertNull(WebTestHost.windowView(activity, WebBrowserView2.class));
    }

    @Test
    public void closeButtonAndOutsideTapCloseUnlessThePageKeepsItOpen() throws Exception {
        WebBrowserView2 browser = open(32, null, null);
        // The close button reports 1; the next page, tapped on the browser view itself outside the
        // page, reports 2.
        browser.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_h5_xx")).performClick();
        WebTestHost.await(() -> finished.size() == 1);

        browser = open(32, null, null);
        browser.performClick();
        WebTestHost.await(() -> finished.size() == 2);
        assertEquals(Integer.valueOf(1), finished.get(0));
        assertEquals(Integer.valueOf(2), finished.get(1));

        HashMap<String, String> keepOpen = new HashMap<String, String>();
        keepOpen.put("webview_outer_close", "false");
        browser = open(32, null, keepOpen);
        browser.performClick();
        // A condition that already holds makes await idle the main looper once, so any close
        // posted by the tap would have run before the checks.
        WebTestHost.await(() -> true);
        assertEquals(2, finished.size());
        assertNotNull(WebBrowserManager.getBrowser(32));
    }

    @Test
    public void loadErrorShowsErrorPageWhoseRefreshReloads() throws Exception {
        WebBrowserView2 browser = open(4, null, null);
        ShadowWebView web = WebTestHost.web(browser);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the failure shows the error page and hides the
        // WebView (INVISIBLE, not GONE) without closing the browser.
        web.getWebViewClient().onReceivedError(browser.webView, -2, "net::ERR_NAME_NOT_RESOLVED", URL);
        View errorPage = browser.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_errorpage"));
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertEquals(View.INVISIBLE, browser.webView.getVisibility());

        // Reloads are counted from the value before the click, so only the refresh button's reload
        // is measured.
        int reloads = web.getReloadInvocations();
        browser.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_fresh_btn")).performClick();
        assertEquals(reloads + 1, web.getReloadInvocations());
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(View.VISIBLE, browser.webView.getVisibility());
        assertNotNull(WebBrowserManager.getBrowser(4));
    }

    @Test
    public void messagePageStaysHiddenUntilItHasLoaded() throws Exception {
        WebBrowserView2 browser = open(8, null, null);
        // A type 8 page is attached but GONE until onPageFinished, which is called by hand here
        // because Robolectric's shadow WebView loads nothing.
        assertEquals(View.GONE, browser.getVisibility());
        WebTestHost.web(browser).getWebViewClient().onPageFinished(browser.webView, URL);
        assertEquals(View.VISIBLE, browser.getVisibility());
    }
}
