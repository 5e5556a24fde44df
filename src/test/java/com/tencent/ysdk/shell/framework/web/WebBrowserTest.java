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

    private WebBrowserView2 open(int type, HashMap<String, String> cookies) throws Exception {
        PageLauncher.open(activity, URL, cookies, type, null, new BrowserController.BrowserListener() {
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
        WebBrowserView2 browser = open(32, cookies);
        assertEquals(URL, WebTestHost.web(browser).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(URL);
        assertTrue(cookie, cookie.contains("zone=7") && cookie.contains("appid=1000001")
                && cookie.contains("pkg_name=" + activity.getPackageName()));
        assertTrue(browser.webView.getSettings().getUserAgentString().matches(".*YSDKVersion/.+/GameIcon/.+/JVersion/1\\.1\\.0"));

        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        WebTestHost.await(() -> !finished.isEmpty());
        assertEquals(Integer.valueOf(3), finished.get(0));
        assertNull(WebBrowserManager.getBrowser(32));
        assertNull(WebTestHost.windowView(activity, WebBrowserView2.class));
    }

    @Test
    public void closeButtonAndOutsideTapClose() throws Exception {
        WebBrowserView2 browser = open(32, null);
        browser.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_h5_xx")).performClick();
        WebTestHost.await(() -> finished.size() == 1);

        browser = open(32, null);
        browser.performClick();
        WebTestHost.await(() -> finished.size() == 2);
        assertEquals(Integer.valueOf(1), finished.get(0));
        assertEquals(Integer.valueOf(2), finished.get(1));
    }

    @Test
    public void loadErrorShowsErrorPageWhoseRefreshReloads() throws Exception {
        WebBrowserView2 browser = open(4, null);
        ShadowWebView web = WebTestHost.web(browser);
        web.getWebViewClient().onReceivedError(browser.webView, -2, "net::ERR_NAME_NOT_RESOLVED", URL);
        View errorPage = browser.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_errorpage"));
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertEquals(View.INVISIBLE, browser.webView.getVisibility());

        int reloads = web.getReloadInvocations();
        browser.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_fresh_btn")).performClick();
        assertEquals(reloads + 1, web.getReloadInvocations());
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(View.VISIBLE, browser.webView.getVisibility());
        assertNotNull(WebBrowserManager.getBrowser(4));
    }
}
