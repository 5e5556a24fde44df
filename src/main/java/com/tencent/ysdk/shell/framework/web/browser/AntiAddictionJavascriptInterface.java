package com.tencent.ysdk.shell.framework.web.browser;

import android.webkit.JavascriptInterface;

import com.tencent.ysdk.shell.framework.web.jsbridge.BaseJsBridgeProxy;

/**
 * The object the anti-addiction page reaches as window.__zkPage__: its close call closes the
 * browser, whose listener tells the anti-addiction part the page is done.
 */
class AntiAddictionJavascriptInterface {
    private final BaseJsBridgeProxy jsBridge;

    AntiAddictionJavascriptInterface(BaseJsBridgeProxy jsBridge) {
        this.jsBridge = jsBridge;
    }

    /**
     * The annotation lets the page call this on API 17 and later. Such calls arrive off the main
     * thread.
     */
    @JavascriptInterface
    public void closeWebView() {
        jsBridge.closeWebViewFromJavascriptInterface();
    }
}
