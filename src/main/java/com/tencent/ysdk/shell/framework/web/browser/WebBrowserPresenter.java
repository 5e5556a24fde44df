/*
 * Drives one browser view: it configures the WebView, wires the JS bridge and the web clients, and
 * loads a URL with login cookies. The constructor registers the presenter as the view's
 * controller. start creates the JS bridge that pause, resume and close use, so it must run before
 * them. loadUrl2 syncs cookies, optionally hides the view, loads the page and arms a one-time
 * history clear. The WebView client then tracks load time, reveals delayed views, reports errors
 * and routes non-HTTP URLs, while close unregisters the browser and notifies the listener.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.DevTips;
import com.tencent.ysdk.shell.DisplayUtils;
import com.tencent.ysdk.shell.ActivityLifecycleManager;
import com.tencent.ysdk.shell.LaunchGiftModule;
import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.PageLauncher;
import com.tencent.ysdk.shell.ReportUtil;
import com.tencent.ysdk.shell.StringUtils;
import com.tencent.ysdk.shell.SwitchConfig;
import com.tencent.ysdk.shell.UserApi;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.web.jsbridge.BaseJsBridgeProxy;
import com.tencent.ysdk.shell.framework.web.jsbridge.YYBJsBridgeProxy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

final class WebBrowserPresenter implements WebBrowserCallback {
  private final WebBrowserView browserView;
  private Context context;
  private BrowserController.BrowserListener callback;
  /**
   * Pending file-chooser callbacks, one slot per entry point: openFileChooser fills the first and
   * onShowFileChooser fills the second.
   */
  protected ValueCallback uploadMessage;
  protected ValueCallback uploadMessageAboveL;
  // Set after loading a URL so the history entry of the initial page is dropped
  private boolean clearHistoryPending;
  private YYBJsBridgeProxy jsBridge;
  private int browserType;
  /**
   * Read from the webview_showed_delay extra. When true, the view stays hidden until the page
   * finishes or three seconds pass, the same as for browser type 8.
   */
  private boolean webviewShowedDelay = false;

  public WebBrowserPresenter(WebBrowserView browserView, int browserType) {
    this.browserView = browserView;
    this.context = browserView.getContext();
    this.browserType = browserType;
    // Registers this presenter as the view's controller before any other setup.
    browserView.setController(this);
  }

  /**
   * Builds a cookie string; with a domain it adds the root path and the domain. For example (k, v,
   * d) gives "k=v; path=/; domain=d", while a null domain gives just "k=v".
   */
  private static String buildCookie(String k, String v, String domain) {
    String cookie = k + "=" + v;
    if (domain != null) {
      cookie = cookie + "; path=/";
      cookie = cookie + "; domain=" + domain;
    }

    return cookie;
  }

  /**
   * Writes identity cookies for url so the page receives them on its first request. It returns
   * early on an empty URL, a URL without a host, or a host outside the hard-coded domain suffix.
   */
  private void syncCookies(Context context, String url, HashMap extraParams) {
    if (StringUtils.isEmpty(url)) {
      return;
    }

    // The cookie manager is set to accept first- and third-party cookies before the host checks,
    // so this happens even when no cookie gets written.
    CookieSyncManager.createInstance(context);
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    cookieManager.setAcceptThirdPartyCookies(this.browserView.getWebView(), true);
    Uri uri = Uri.parse(url);
    if (uri.getHost() == null) {
      return;
    }

    String packageName;
    // This is a case-insensitive suffix match. A host equal to the suffix without its leading dot
    // fails the check.
    if (uri.getHost().toLowerCase().endsWith(".qq.com")) {
      packageName = context.getApplicationContext().getPackageName();
    } else {
      Logger2.log("host is not qq.com");
      return;
    }

    UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
    String appId;
    String type;
    // Maps the login platform to an app id and a login type. 1 gives the QQ app id with MOBILEQ, 2
    // the Wx app id with WX, and 9 the QQ app id with PHONE; any other value falls back to the QQ
    // app id with MOBILEQ.
    if (1 == userLoginRet.platform) {
      appId = YsdkCore.getInstance().getQqAppId();
      type = "MOBILEQ";
    } else if (2 == userLoginRet.platform) {
      appId = YsdkCore.getInstance().getWxAppId();
      type = "WX";
    } else if (9 == userLoginRet.platform) {
      appId = YsdkCore.getInstance().getQqAppId();
      type = "PHONE";
    } else {
      appId = YsdkCore.getInstance().getQqAppId();
      type = "MOBILEQ";
    }

    // Caller entries are written first, and pairs with an empty key or value are skipped. A later
    // fixed cookie with the same name, path and domain overwrites a caller one.
    if (extraParams != null) {
      Set<String> paramsKeySet = extraParams.keySet();
      Iterator keyIterator = paramsKeySet.iterator();

      while(keyIterator.hasNext()) {
        String key = (String)keyIterator.next();
        String value = (String)extraParams.get(key);
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
          cookieManager.setCookie(url, buildCookie(key, value, ".qq.com"));
        }
      }
    }

    cookieManager.setCookie(url, buildCookie("q36id", String.valueOf(DisplayUtils.getQimei36()), ".qq.com"));
    cookieManager.setCookie(url, buildCookie("yyb_guid", String.valueOf(LaunchGiftModule.getInstance().getOpenId()), ".qq.com"));
    cookieManager.setCookie(url, buildCookie("game_uid", String.valueOf(LaunchGiftModule.getInstance().getUid()), ".qq.com"));
    cookieManager.setCookie(url, buildCookie("pf", String.valueOf(userLoginRet.platform), ".qq.com"));
    cookieManager.setCookie(url, buildCookie("logintype", type, ".qq.com"));
    cookieManager.setCookie(url, buildCookie("openid", userLoginRet.open_id, ".qq.com"));
    cookieManager.setCookie(url, buildCookie("access_token", userLoginRet.getAccessToken(), ".qq.com"));
    int pt = ePlatform.QQ.val();
    // openkey carries the pay token when the platform equals the QQ platform value, otherwise the
    // access token.
    cookieManager.setCookie(url, buildCookie("openkey", userLoginRet.platform == pt ? userLoginRet.getPayToken() : userLoginRet.getAccessToken(), ".qq.com"));
    cookieManager.setCookie(url, buildCookie("pkg_name", packageName, ".qq.com"));
    cookieManager.setCookie(url, buildCookie("appid", appId, ".qq.com"));
    // Flushes the cookies so they are stored before loadUrl2 starts the request.
    CookieSyncManager.getInstance().sync();
  }

  private void setClearHistoryPending() {
    this.clearHistoryPending = true;
  }

  /**
   * Exposes the anti-addiction object to page scripts as __zkPage__. It wraps jsBridge, so
   * initJsBridge must run first, as start does.
   */
  private void addJsInterface() {
    AntiAddictionJavascriptInterface i = new AntiAddictionJavascriptInterface(this.jsBridge);
    this.browserView.getWebView().addJavascriptInterface(i, "__zkPage__");
  }

  /**
   * Order matters: settings and clients come first, then the bridge and its chrome client, then
   * the JS interface that wraps the bridge.
   */
  @Override
  public void start() {
    this.configureSettings();
    this.initJsBridge();
    this.addJsInterface();
  }

  /**
   * Unregisters this browser type, tells the bridge the WebView closed, and passes the reason to
   * the listener. An exception in an earlier step is printed and skips the later ones.
   */
  @Override
  public void close(int reason) {
    try {
      WebBrowserManager.removeBrowser(this.browserType);
      this.jsBridge.onWebViewClose();
      if (this.callback != null) {
        this.callback.onFinish(reason);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setCallback(BrowserController.BrowserListener callback) {
    this.callback = callback;
  }

  /**
   * cookieMap becomes cookies for the page. extraParams goes to the view and may carry
   * webview_showed_delay.
   */
  public void loadUrl2(String url, HashMap cookieMap, HashMap extraParams) {
    // A URL containing alpha=0, such as "...?alpha=0&x=1", gets a transparent background and
    // position (-1, -1). An empty URL never does.
    boolean needTransparent = !TextUtils.isEmpty(url) && url.contains("alpha=0");
    Logger2.logWithTag("YSDK", "loadURL");
    if (needTransparent) {
      this.browserView.setPosition(-1.0F, -1.0F);
    }

    this.browserView.setExtraParams(extraParams);
    this.browserView.show();
    // Cookies are synced before loadUrl so the first request carries them.
    this.syncCookies(this.browserView.getWebView().getContext(), url, cookieMap);
    if (YsdkCore.getInstance().isDebugEnabled()) {
      Logger2.logWithTag(BrowserController.TAG, url);
    }

    if (extraParams != null && extraParams.containsKey("webview_showed_delay")) {
      // Boolean.valueOf yields true only for "true" in any letter case, so "1" or "yes" leave the
      // flag false. A missing key keeps the previous value.
      this.webviewShowedDelay = Boolean.valueOf((String)extraParams.get("webview_showed_delay"));
    }

    // 0 is a fully transparent ARGB colour, and -1 is 0xFFFFFFFF, which is opaque white.
    this.browserView.getWebView().setBackgroundColor(needTransparent ? 0 : -1);
    // The view stays hidden until onPageFinished, or the three-second fallback posted in
    // onPageStarted, shows it again.
    if (this.browserType == 8 || this.webviewShowedDelay) {
      this.browserView.getView().setVisibility(View.GONE);
    }

    this.browserView.getWebView().loadUrl(url);
    // Armed after loadUrl, so the first history update afterwards drops the earlier entries.
    this.setClearHistoryPending();
    Logger2.logWithTag("YSDK", "loadURL finish");
  }

  @Override
  public int getBrowserType() {
    return this.browserType;
  }

  public YYBJsBridgeProxy getJsBridge() {
    return this.jsBridge;
  }

  /**
   * Creates the bridge, routes chrome-client callbacks through it, and removes three named JS
   * interfaces on API 11 and above.
   */
  public void initJsBridge() {
    this.jsBridge = new YYBJsBridgeProxy(this.browserView.getWebView(), this.context, this.browserType);
    WebBrowserPresenter.BridgeChromeClient chromeClient = new WebBrowserPresenter.BridgeChromeClient(this.jsBridge, this.context);
    this.browserView.getWebView().setWebChromeClient(chromeClient);
    if (Build.VERSION.SDK_INT >= 11) {
      this.browserView.getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
      this.browserView.getWebView().removeJavascriptInterface("accessibility");
      this.browserView.getWebView().removeJavascriptInterface("accessibilityTraversal");
    }

  }

  /**
   * Enables JavaScript, DOM storage, database and app cache, and turns off file access. It also
   * installs the web client and download listener and appends the SDK user agent.
   */
  public void configureSettings() {
    WebSettings webSettings = this.browserView.getWebView().getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setAllowFileAccess(false);
    webSettings.setDatabaseEnabled(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setDatabasePath(this.browserView.getWebView().getContext().getApplicationContext().getDir("database", 0).getPath());
    webSettings.setDomStorageEnabled(true);
    webSettings.setGeolocationEnabled(true);
    // 8388608 bytes is 8 × 1024 × 1024, so the app cache is capped at 8 MB.
    webSettings.setAppCacheMaxSize(8388608L);
    webSettings.setAppCachePath(this.browserView.getWebView().getContext().getApplicationContext().getCacheDir().getAbsolutePath());
    webSettings.setAppCacheEnabled(true);
    this.browserView.getWebView().setWebViewClient(new WebBrowserPresenter.BrowserWebViewClient());
    this.browserView.getWebView().setDownloadListener(new WebBrowserPresenter.WebDownloadListener());
    // Above API 19, content debugging follows the YSDK_ICON_WEBVIEW_DEBUG switch, and turning it
    // on also shows a developer tip. At API 19 and below the setting is left untouched.
    if (Build.VERSION.SDK_INT > 19) {
      if (SwitchConfig.getBoolean("YSDK_ICON_WEBVIEW_DEBUG", false)) {
        WebView.setWebContentsDebuggingEnabled(true);
        DevTips.show();
      } else {
        WebView.setWebContentsDebuggingEnabled(false);
      }
    }

    this.browserView.getWebView().getSettings().setCacheMode(-1);
    this.browserView.getWebView().getSettings().setAppCacheEnabled(true);
    this.browserView.getWebView().getSettings().setAllowFileAccess(false);
    String originUa = this.browserView.getWebView().getSettings().getUserAgentString();
    String customUa = "YSDKVersion/" + YsdkCore.getInstance().getVersion() + "/GameIcon/" + ActivityLifecycleManager.getInstance().getGameIconVersion() + "/JVersion/1.1.0";
    // The custom part is appended with no separator, and an empty system agent is replaced
    // outright. The result is "<system agent>YSDKVersion/<sdk>/GameIcon/<icon>/JVersion/1.1.0".
    String ua = StringUtils.isEmpty(originUa) ? customUa : originUa + customUa;
    this.browserView.getWebView().getSettings().setUserAgentString(ua);
  }

  /**
   * Both methods forward to the bridge and need initJsBridge to have run.
   */
  public void pauseWebView() {
    this.jsBridge.onPause();
  }

  public void resumeWebView() {
    this.jsBridge.onResume();
  }

  private class WebDownloadListener implements DownloadListener {
    private WebDownloadListener() {
    }

    /**
     * Downloads are not handled inside the WebView. The URL is sent as a VIEW intent started from
     * the WebView's context.
     */
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
      Uri uri = Uri.parse(url);
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      intent.setFlags(268435456);
      WebBrowserPresenter.this.browserView.getWebView().getContext().startActivity(intent);
    }
  }

  final class BridgeChromeClient extends WebChromeClient {
    public BaseJsBridgeProxy bridgeProxy = null;

    public BridgeChromeClient(BaseJsBridgeProxy proxy, Context context) {
      this.bridgeProxy = proxy;
    }

    /**
     * At most one callback of each kind is pending: an older one is completed with null so its
     * page stops waiting, then replaced. The chooser result comes back to the current activity
     * under request code 51426. Any exception is only printed.
     */
    protected void openFileSelector(ValueCallback uploadMsg, ValueCallback uploadMsgAboveL, boolean isImage) {
      try {
        Logger2.logWithTag(BrowserController.TAG, "Open File for Select");
        if (WebBrowserPresenter.this.uploadMessage != null) {
          WebBrowserPresenter.this.uploadMessage.onReceiveValue(null);
        }

        WebBrowserPresenter.this.uploadMessage = uploadMsg;
        if (WebBrowserPresenter.this.uploadMessageAboveL != null) {
          WebBrowserPresenter.this.uploadMessageAboveL.onReceiveValue(null);
        }

        WebBrowserPresenter.this.uploadMessageAboveL = uploadMsgAboveL;
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        i.setType("*/*");
        YsdkCore.getInstance().getCurrentActivity().startActivityForResult(Intent.createChooser(i, ""), 51426);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    public boolean shouldHandleUrl(String uri) {
      if (StringUtils.isEmpty(uri)) {
        return false;
      } else {
        if (!uri.startsWith("http") && !uri.startsWith("https")) {
          if (uri.startsWith("jsb://")) {
            if (this.bridgeProxy != null) {
              this.bridgeProxy.invoke(uri);
            }

            return true;
          } else {
            return (uri.equals("about:blank;") || uri.equals("about:blank")) && Build.VERSION.SDK_INT < 11;
          }
        } else {
          return false;
        }
      }
    }

    public boolean onConsoleMessage(ConsoleMessage message) {
      if (message == null) {
        return false;
      } else {
        String uri = message.message();
        this.shouldHandleUrl(uri);
        return true;
      }
    }

    /**
     * Alerts are confirmed immediately and no dialog is shown.
     */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      result.confirm();
      return true;
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
      return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * Newer chooser path; its callback goes into the second slot.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
      this.openFileSelector(null, filePathCallback, false);
      return true;
    }

    /**
     * Older chooser path; its callback goes into the first slot.
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
      this.openFileSelector(uploadMsg, null, false);
    }
  }

  private class BrowserWebViewClient extends WebViewClient {
    /**
     * Elapsed-realtime stamp of the last page start, or -1 when no start is waiting for its
     * finish.
     */
    long pageStartTime = -1;

    @Override
    public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
      super.doUpdateVisitedHistory(webView, s, b);
      // Clears only once per loadUrl2 call, on the first history update after it.
      if (WebBrowserPresenter.this.clearHistoryPending) {
        WebBrowserPresenter.this.clearHistoryPending = false;
        WebBrowserPresenter.this.browserView.getWebView().clearHistory();
      }

    }

    public void onPageFinished(WebView webView, String url) {
      super.onPageFinished(webView, url);
      // Reveals a hidden delayed view early. The log reports the time since the page started.
      if ((WebBrowserPresenter.this.browserType == 8 || WebBrowserPresenter.this.webviewShowedDelay) && WebBrowserPresenter.this.browserView.getView().getVisibility() == View.GONE) {
        WebBrowserPresenter.this.browserView.getView().setVisibility(View.VISIBLE);
        WebBrowserPresenter.this.browserView.getView().requestFocus();
        Logger2.logWithTag("WebBrowserPresenter", "page show less than 3s:" + (SystemClock.elapsedRealtime() - this.pageStartTime));
      }

      // Example: a start at 1000 ms and a finish at 1850 ms give setLoadTime(850). Resetting to -1
      // stops a second finish without a new start from reporting again.
      if (this.pageStartTime > -1) {
        WebBrowserPresenter.this.browserView.setLoadTime(SystemClock.elapsedRealtime() - this.pageStartTime);
        this.pageStartTime = -1;
      }

      // onStart is sent only when progress has reached 100, or when no WebView is passed.
      if (WebBrowserPresenter.this.callback != null && (webView == null || webView.getProgress() == 100)) {
        WebBrowserPresenter.this.callback.onStart();
      }

    }

    /**
     * Each start records the time and hides a delayed view. It posts a three-second fallback that
     * shows the view if it is still hidden, stores the URL, and calls the listener's onRelease.
     */
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
      super.onPageStarted(webView, s, bitmap);
      this.pageStartTime = SystemClock.elapsedRealtime();
      Logger2.logWithTag("WebBrowserPresenter", "pageStart:" + this.pageStartTime);
      if (WebBrowserPresenter.this.browserType == 8 || WebBrowserPresenter.this.webviewShowedDelay) {
        WebBrowserPresenter.this.browserView.getView().setVisibility(View.GONE);
        // Show the view anyway if the page has not finished within 3 seconds
        (new Handler()).postDelayed(new Runnable() {
          public void run() {
            if (WebBrowserPresenter.this.browserView.getView().getVisibility() == View.GONE) {
              WebBrowserPresenter.this.browserView.getView().setVisibility(View.VISIBLE);
              WebBrowserPresenter.this.browserView.getView().requestFocus();
              Logger2.logWithTag("WebBrowserPresenter", "page show over 3s:" + (SystemClock.elapsedRealtime() - BrowserWebViewClient.this.pageStartTime));
            }

          }
        }, 3000L);
      }

      WebBrowserPresenter.this.browserView.setCurrentUrl(s);
      if (WebBrowserPresenter.this.callback != null) {
        WebBrowserPresenter.this.callback.onRelease();
      }

    }

    /**
     * Legacy error callback: it shows the error page, hands it the failing WebView for retry, and
     * then reports the error code.
     */
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
      WebBrowserPresenter.this.browserView.showError(true);
      WebBrowserPresenter.this.browserView.bindWebView(webView, failingUrl);
      super.onReceivedError(webView, errorCode, description, failingUrl);
      ReportUtil.reportLoadError(webView.getOriginalUrl(), String.valueOf(errorCode), description);
    }

    /**
     * The newer error callback only reports; it does not show the error page.
     */
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      ReportUtil.reportLoadError(view.getOriginalUrl(), String.valueOf(error.getErrorCode()), "WebResourceError");
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
      super.onReceivedHttpError(view, request, errorResponse);
      // Only main-frame HTTP errors are reported, so failed subresources are ignored.
      if (request.isForMainFrame()) {
        ReportUtil.reportLoadError(request.getUrl().toString(), String.valueOf(errorResponse.getStatusCode()), "HttpError");
      }

    }

    /**
     * super receives the handler first; then the primary SSL error is reported.
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      super.onReceivedSslError(view, handler, error);
      ReportUtil.reportLoadError(view.getOriginalUrl(), String.valueOf(error.getPrimaryError()), "SslError");
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
      WebBrowserPresenter.this.browserView.bindWebView(webView, url);
      if (StringUtils.isEmpty(url)) {
        return false;
      } else if (!url.startsWith("http") && !url.startsWith("https")) {
        if (url.startsWith("jsb://")) {
          if (WebBrowserPresenter.this.jsBridge != null) {
            WebBrowserPresenter.this.jsBridge.invoke(url);
          }

          return true;
        } else if (!url.equals("about:blank;") && !url.equals("about:blank")) {
          PageLauncher.launch(WebBrowserPresenter.this.context, url);
          return true;
        } else {
          return Build.VERSION.SDK_INT < 11;
        }
      } else {
        return false;
      }
    }
  }
}
