/*
 * Operations the presenter calls on its browser view: binding the WebView for error retry, passing
 * extras, recording the URL and load time, positioning, showing, displaying errors, and reaching
 * its views.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.BaseWebView;

import java.util.HashMap;

public interface WebBrowserView extends BaseWebView {
    void bindWebView(WebView webView, String url);

    void setExtraParams(HashMap extras);

    void setCurrentUrl(String url);

    void setLoadTime(long loadTime);

    void setPosition(float x, float y);

    void show();

    void showError(boolean show);

    View getView();

    WebView getWebView();

    Context getContext();

}
