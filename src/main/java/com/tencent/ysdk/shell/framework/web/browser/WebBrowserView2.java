/*
 * A RelativeLayout that inflates a WebView, an error page and a close button, sizes itself from
 * screen percentages, and adds itself straight to the current activity's WindowManager. The
 * presenter drives it through the WebBrowserView interface: setController starts the presenter,
 * setCurrentUrl and setLoadTime report load start and duration, show adds or updates the window,
 * and closeWithCode reports, tears down the WebView and removes the window. Every constructor
 * calls setPosition, so show always has a width, height and offsets to read. Extras from
 * setExtraParams control the full-screen override, closing on outer taps and the ids added to
 * reported URLs; flushTiming clears them.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.DensityUtil;
import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.ReportUtil;
import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.web.browser.BrowserController.BrowserMode;

import java.lang.reflect.Field;
import java.util.HashMap;

public class WebBrowserView2 extends RelativeLayout implements View.OnClickListener, WebBrowserView {

    /**
     * Found by initViews in the inflated layout; closeWithCode destroys it and sets it to null,
     * after which closeWithCode and setCloseButtonVisible return early.
     */
    public WebView webView;
    protected Button closeButton;
    /**
     * Set through setController; show reads its browser type when first attaching, and
     * closeWithCode calls its close.
     */
    protected WebBrowserCallback controller;
    private RelativeLayout container;
    private ErrorPageView errorPage;

    private Context context;

    private int screenWidth;
    private int screenHeight;

    /**
     * Pixel size from setPosition, or set directly by setViewSize; show uses it for the float-menu
     * window width and the container size.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Half of the unused screen space on each axis, so the window is centred; both are 0 when the
     * view fills the screen.
     */
    private int offsetX;
    private int offsetY;

    /**
     * The value -1 means no load is being timed; flushTiming reports only when a start time is
     * set.
     */
    private long loadStartTime = -1;
    private boolean timing = false;

    private WindowManager windowManager;

    private BrowserMode mode;

    private HashMap extras;

    /**
     * Set by setPosition when either percentage is -1.
     */
    private boolean fillScreen = false;
    /**
     * Only ever set to true here, from the webview_force_fullscreen extra.
     */
    private boolean forceFullScreen;

    public WebBrowserView2(Context context) {
        super(context);
        this.context = context;
        initViews();
        // viewWidth and viewHeight are still 0 at this point, so setPosition picks the default
        // size for the current orientation.
        setPosition(viewWidth, viewHeight);
    }

    public WebBrowserView2(Context context, float percentX, float percentY) {
        super(context);
        this.context = context;
        initViews();
        setPosition(percentX, percentY);
    }

    public WebBrowserView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        setPosition(viewWidth, viewHeight);
    }

    public WebBrowserView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        setPosition(viewWidth, viewHeight);
    }

    private int getScreenWidth() {
        // An Activity context uses DensityUtil's Activity overload; any other context uses the
        // plain one.
        if (context instanceof Activity) {
            return DensityUtil.getScreenWidth((Activity) context);
        }
        return DensityUtil.getScreenWidth(context);
    }

    private int getStatusBarHeight() {
        int result = 0;
        try {
            Resources res = getContext().getResources();
            int resourceId = res
                    .getIdentifier("status_bar_height", "dimen", "android");
            // If the lookup throws, the catch returns 0 and skips the full-screen check below.
            result = res.getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            Logger2.error("Browser", e.toString());
            return result;
        }
        // 对于有隐藏的情况
        try {
            // A context that is not an Activity makes this cast throw; the catch then keeps the
            // resource height.
            int flag = ((Activity) this.context).getWindow().getAttributes().flags;
            if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                result = 0;
            }
            Logger2.debug("Browser", "status_bar_height:" + result);
        } catch (Exception e) {
            Logger2.error("Browser", e.toString());
        }
        return result;
    }

    private String getCurrentUrl() {
        if (webView == null) {
            return "";
        }
        // With no WebView the result is an empty string; when extras exist, ReportUtil appends
        // their pushId and businessId values.
        String url = webView.getOriginalUrl();
        if (extras != null) {
            url = ReportUtil.appendPushIdAndBussinessId(url, (String) extras.get("pushId"),
                    (String) extras.get("businessId"));
        }
        return url;
    }

    private WindowManager getWindowManager() {
        // Fetched from the current activity on first use and cached for later calls.
        if (windowManager == null) {
            windowManager = (WindowManager) YsdkCore.getInstance()
                    .getCurrentActivity()
                    .getSystemService(Activity.WINDOW_SERVICE);
        }
        return windowManager;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void setPosition(float percentX, float percentY) {
        screenWidth = getScreenWidth();
        getStatusBarHeight();
        screenHeight = DensityUtil
                .getScreenHeight(YsdkCore.getInstance().getCurrentActivity());

        // A 0 on either axis picks a default by orientation: 90 by 70 percent in portrait,
        // otherwise 70 by 85 percent.
        if (percentX == 0 || percentY == 0) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
                percentX = 90;
                percentY = 70;
            } else {
                percentX = 70;
                percentY = 85;
            }
        }
        // A -1 on either axis fills the whole screen with no offset and sets fillScreen for show.
        if (percentX == -1 || percentY == -1) {
            this.viewWidth = screenWidth;
            this.viewHeight = screenHeight;
            fillScreen = true;
            offsetX = 0;
            offsetY = 0;
        } else {
            // Example: a 1080-pixel screen width at 90 percent gives a width of 972 and offsetX =
            // 1080 * 10 / 200 = 54.
            this.viewWidth = (int) (screenWidth * percentX / 100.0f);
            this.viewHeight = (int) (screenHeight * percentY / 100.0f);
            fillScreen = false;
            offsetX = (int) (screenWidth * (100 - percentX) / 200.0f);
            offsetY = (int) (screenHeight * (100 - percentY) / 200.0f);
        }
    }

    @Override
    public void setLoadTime(long loadTime) {
        // Starts the clock that flushTiming later measures against; the loadTime passed in is only
        // reported here.
        loadStartTime = SystemClock.elapsedRealtime();
        timing = true;
        ReportUtil.reportLoadDuration(loadTime, getCurrentUrl(),
                BrowserMode.FLOAT_MENU == mode);
    }

    @Override
    public void bindWebView(WebView webView, String redirectUrl) {
        errorPage.bindWebView(webView, redirectUrl);
    }

    public void setController(WebBrowserCallback controller) {
        this.controller = controller;
        // start runs as soon as a controller is attached, once per setController call.
        this.controller.start();
    }

    public void setMode(BrowserMode mode) {
        this.mode = mode;
    }

    @Override
    public void setController(Object controller) {
        // Interface entry point; an argument that is not a WebBrowserCallback throws
        // ClassCastException.
        setController((WebBrowserCallback) controller);
    }

    @Override
    public void setCurrentUrl(String currentUrl) {
        // The ids are appended only to the reported URL; nothing is stored.
        if (extras != null) {
            currentUrl = ReportUtil.appendPushIdAndBussinessId(currentUrl, (String) extras.get("pushId"),
                    (String) extras.get("businessId"));
        }
        ReportUtil.reportLoadStart(currentUrl, BrowserMode.FLOAT_MENU == mode,
                "3");
    }

    @Override
    public void setExtraParams(HashMap extras) {
        this.extras = extras;
        // Only the string "1" turns the override on; any other value leaves an earlier true in
        // place.
        if (extras != null && !extras.isEmpty()) {
            if ("1".equals(extras.get("webview_force_fullscreen"))) {
                this.forceFullScreen = true;
            }
        }
    }

    @Override
    public void showError(boolean show) {
        if (webView != null) {
            // The WebView goes INVISIBLE, keeping its layout space, while the error page is shown
            // in its place; when hiding, the error page goes GONE.
            webView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
        if (errorPage != null) {
            errorPage.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void show() {
        try {
            windowManager = getWindowManager();

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    1000);
            // Float-menu mode uses the computed width at full height, and FLAG_NOT_TOUCH_MODAL
            // lets touches outside the window reach the windows behind it; other modes cover the
            // screen and show the close button.
            if (this.mode == BrowserMode.FLOAT_MENU) {
                params.width = viewWidth;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            } else {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;

                closeButton.setVisibility(View.VISIBLE);
            }
            // The full-screen cases override both modes, replacing size and flags.
            if (forceFullScreen | fillScreen) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            }
            params.format = PixelFormat.TRANSLUCENT;
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            params.x = offsetX;
            params.y = offsetY;
            // Type 16 is the preload browser; it loads without being added, so it is never
            // removed from the window either.
            if (getParent() == null) {
                // 类型16为预加载浏览器，不添加到窗口
                if (controller.getBrowserType() != 16) {
                    windowManager.addView(this, params);
                }
            } else {
                windowManager.updateViewLayout(this, params);
            }
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container
                    .getLayoutParams();
            // The container, not the window, carries the visible size when the view is not full
            // screen.
            if (forceFullScreen | fillScreen) {
                containerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                containerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else {
                containerParams.width = viewWidth;
                containerParams.height = viewHeight;
            }
            // A view as tall as the screen sits at the top; otherwise the container is centred
            // vertically.
            if (viewHeight == screenHeight) {
                containerParams.topMargin = 0;
            } else {
                containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            containerParams.addRule(RelativeLayout.ALIGN_LEFT);

            container.setLayoutParams(containerParams);

            // Focus is requested so that dispatchKeyEvent receives the back key.
            setVisibility(View.VISIBLE);
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        } catch (Throwable e) {
            // Any failure ends with removeView, but only when the view is attached to the window.
            if (windowManager != null && getParent() != null) {
                windowManager.removeView(this);
            }
        }
    }

    public void setViewSize(float width, float height) {
        this.viewWidth = (int) width;
        this.viewHeight = (int) height;
    }

    public void closeWithCode(final int closeCode) {
        if (webView == null) {
            return;
        }
        // Teardown is posted to the WebView's thread: report the close, flush timing, stop and
        // clear the WebView, clear the static callback, notify the controller, detach the view and
        // destroy the WebView.
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reported before flushTiming, which resets timing and clears extras, so this
                    // report still sees both.
                    ReportUtil.reportClose(getCurrentUrl(),
                            BrowserMode.FLOAT_MENU == mode,
                            closeCode, timing);
                    flushTiming();
                    webView.stopLoading();

                    webView.clearHistory();
                    // 通过反射清空 BrowserFrame 的静态 sConfigCallback，失败时忽略
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        try {
                            Field webViewCoreField = WebView.class
                                    .getDeclaredField("mWebViewCore");
                            Class<?> webViewCoreClass = webViewCoreField.getType();
                            Field browserFrameField = webViewCoreClass
                                    .getDeclaredField("mBrowserFrame");
                            Class<?> browserFrameClass = browserFrameField
                                    .getType();
                            Field sConfigCallbackField = browserFrameClass
                                    .getDeclaredField("sConfigCallback");
                            sConfigCallbackField.setAccessible(true);
                            sConfigCallbackField.set(null, null);
                        } catch (NoSuchFieldException e) {
                        } catch (IllegalAccessException e) {
                        }
                    } else {
                        try {
                            Class<?> browserFrameClass = Class
                                    .forName("android.webkit.BrowserFrame");
                            Field sConfigCallbackField = browserFrameClass
                                    .getDeclaredField("sConfigCallback");
                            if (sConfigCallbackField != null) {
                                sConfigCallbackField.setAccessible(true);
                                sConfigCallbackField.set(null, null);
                            }
                        } catch (NoSuchFieldException e) {
                        } catch (ClassNotFoundException e) {
                        } catch (IllegalAccessException e) {
                        }
                    }
                    // The controller gets the close code before the window is removed and the
                    // WebView destroyed.
                    controller.close(closeCode);
                    if (getParent() != null) {
                        windowManager.removeView(WebBrowserView2.this);
                    }

                    webView.destroy();
                    webView = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setCloseButtonVisible(final boolean visible) {
        if (webView == null) {
            return;
        }
        if (closeButton == null) {
            return;
        }
        // Posted so that the visibility change runs on the WebView's thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {// 当webview不是处于第一页面时，返回上一个页面
            try {
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();// 返回前一个页面
                    } else {
                        // With no history left, the back key closes the view with code 3; while a
                        // WebView exists, the press is always consumed.
                        closeWithCode(3);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // setAlpha needs API 11, so at or below level 10 the close button does nothing.
            if (Build.VERSION.SDK_INT > 10) {
                closeButton.setAlpha(0.6f);
                closeWithCode(1);
            }
        } else if (v == container) {

        } else {
            // 默认点击外部区域是要消失
            boolean closeOnOuterTap = true;
            // The webview_outer_close extra overrides the default; Boolean.valueOf is true only
            // for "true" in any case, so any other string turns off closing on outer taps.
            if (extras != null && extras.containsKey("webview_outer_close")) {
                closeOnOuterTap = Boolean.valueOf(
                        (String) extras.get("webview_outer_close"));
            }
            if (closeOnOuterTap) {
                closeWithCode(2);
            }
        }
    }

    public void hideCloseButton() {
        closeButton.post(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Inflates from the YsdkCore context rather than the view's own, and looks up ids by name
     * through ResUtil. The root, the container and the close button all send clicks to onClick,
     * which tells them apart.
     */
    public void initViews() {
        LayoutInflater inflater = LayoutInflater
                .from(YsdkCore.getInstance().getContext());
        View view = inflater.inflate(
                ResUtil.getLayoutId(
                        "com_tencent_ysdk_icon_sample"),
                this);

        container = (RelativeLayout) view.findViewById(
                ResUtil.getViewId(
                        "com_tencent_ysdk_icon_h5_container"));
        errorPage = (ErrorPageView) view.findViewById(
                ResUtil.getViewId("com_tencent_ysdk_icon_errorpage"));

        closeButton = (Button) view.findViewById(
                ResUtil.getViewId("com_tencent_ysdk_icon_h5_xx"));
        closeButton.setOnClickListener(this);
        setOnClickListener(this);
        container.setOnClickListener(this);

        webView = (WebView) view.findViewById(
                ResUtil.getViewId(
                        "com_tencent_ysdk_icon_webView"));
    }

    /**
     * Reports the time elapsed since setLoadTime, then goes back to idle and drops extras; a
     * second call before the next setLoadTime does nothing.
     */
    protected void flushTiming() {
        if (loadStartTime == -1) {
            return;
        }
        ReportUtil.reportMsgBoxDuration(SystemClock.elapsedRealtime() - loadStartTime,
                getCurrentUrl(), BrowserMode.FLOAT_MENU == mode);
        loadStartTime = -1;
        timing = false;
        extras = null;
    }
}
