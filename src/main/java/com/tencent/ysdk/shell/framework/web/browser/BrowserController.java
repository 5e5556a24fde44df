/*
 * Pairs one WebBrowserView2 with a WebBrowserPresenter built for the same type and forwards calls
 * to them. Loading, callbacks and share registration go to the presenter, while size, mode,
 * close-button and visibility changes go to the view. WebBrowserManager creates these controllers
 * and uses onHide and onShow to pause and resume them.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;

import com.tencent.ysdk.shell.WebDownloadTask;

import java.util.HashMap;

public class BrowserController {

    public static String TAG = "YSDK_Browser";
    private WebBrowserPresenter controller;
    private WebBrowserView2 view;

    /**
     * Builds its own view, sized as percentages of the screen through WebBrowserView2.setPosition,
     * and binds a presenter of the given type to it.
     */
    BrowserController(Context context, float percentX, float percentY, int type) {
        view = new WebBrowserView2(context, percentX, percentY);
        controller = new WebBrowserPresenter(view, type);
    }

    /**
     * Reuses a view supplied by the caller instead of creating one; the presenter is bound to that
     * view.
     */
    BrowserController(WebBrowserView2 browserView, int type) {
        view = browserView;
        controller = new WebBrowserPresenter(browserView, type);
    }

    public void close() {
        if (view != null) {
            // Code 4 is the close reason passed on to the close report and the presenter's close;
            // the view itself uses 1 for the close button, 2 for an outer tap and 3 for the back
            // key.
            view.closeWithCode(4);
        }
    }

    public void load(String url) {
        // Each shorter overload passes null for the maps it omits, so every load ends in the
        // presenter's loadUrl2.
        load(url, null);
    }

    public void load(String url, HashMap params) {
        load(url, params, null);
    }

    public void load(String url, HashMap params, HashMap extras) {
        controller.loadUrl2(url, params, extras);
    }

    public void setVisibility(int visible) {
        view.setVisibility(visible);
    }

    public void setMode(BrowserMode mode) {
        if (view != null) {
            view.setMode(mode);
        }
    }

    public void setListener(BrowserListener callback) {
        controller.setCallback(callback);
    }

    public void registerShareManager(WebDownloadTask shareManager) {
        // The share manager is registered on the presenter's JS bridge, not on the view.
        controller.getJsBridge().regShareManagerBBS(shareManager);
    }

    public void setSize(float percentX, float percentY) {
        if (view != null) {
            view.setPosition(percentX, percentY);
        }
    }

    public void setCloseButtonVisible(boolean visible) {
        if (view == null) {
            return;
        }
        view.setCloseButtonVisible(visible);
    }

    public void setContentHidden(boolean hidden) {
        // Passing true shows the error page and hides the WebView; false reverses it.
        view.showError(hidden);
    }

    public void hideCloseButton() {
        view.hideCloseButton();
    }

    public void setViewSize(float width, float height) {
        if (view != null) {
            view.setViewSize(width, height);
        }
    }

    void onHide() {
        // Called by WebBrowserManager.pauseAll for every cached controller.
        controller.pauseWebView();
    }

    void onShow() {
        controller.resumeWebView();
    }

    public enum BrowserMode { // 弹框模式
        NORMAL, // 普通模式
        FLOAT_MENU // 浮点模式
    }

    public interface BrowserListener {

        void onStart();

        void onFinish(int close);

        void onRelease();
    }
}
