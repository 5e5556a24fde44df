package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.ReportType;
import com.tencent.ysdk.shell.YybLiteHelper;
import com.tencent.ysdk.shell.EventReporter2;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.web.browser.BrowserController;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserManager;
import com.tencent.ysdk.shell.PageLauncher;
import com.tencent.ysdk.shell.StringUtils;
import com.tencent.ysdk.shell.PhoneChecker2;
import com.tencent.ysdk.shell.UserApi;
import com.tencent.ysdk.shell.AccelerateChecker;
import com.tencent.ysdk.shell.YybVersionHelper;
import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.TaskExecutor;
import com.tencent.ysdk.shell.AddictionTimeTracker;
import com.tencent.ysdk.shell.FloatIconManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any public method on the runtime class with the parameters (Uri, int, String, String) can be
 * called from the page by name, because dispatchMethod looks it up on getClass(). Subclasses add
 * commands just by declaring such methods.
 */
public abstract class BaseJsBridgeProxy {
    /**
     * Sends every reply back to the page; each constructor builds it from the same WebView and
     * context the handlers use.
     */
    public JsResponder mJsBridge;
    /**
     * Values of the "type" query parameter read by pageControl; 0, and any value other than 1 or
     * 2, reloads the page.
     */
    public static final int PAGE_CONTROL_RELOAD = 0;
    public static final int PAGE_CONTROL_GO_BACK = 1;
    public static final int PAGE_CONTROL_GO_FORWARD = 2;
    /**
     * Reply strings used by canQuickPickPhone; STATUS_OK is also the "state" value sent from
     * onResume.
     */
    public static final String STATUS_OK = "1";
    public static final String STATUS_NO = "0";
    protected Context context;
    protected WebView webView;
    /**
     * Key under which WebBrowserManager holds this page's browser, used to destroy it or fetch its
     * controller.
     */
    protected int browserId;

    /**
     * Without an explicit browser id this constructor uses 2.
     */
    public BaseJsBridgeProxy(WebView webview, Context context) {
        this.webView = webview;
        this.context = context;
        this.mJsBridge = new JsResponder(webview, context);
        this.browserId = 2;
    }

    public BaseJsBridgeProxy(WebView webview, Context context, int browser) {
        this.webView = webview;
        this.context = context;
        this.mJsBridge = new JsResponder(webview, context);
        this.browserId = browser;
    }

    /**
     * Tells the page the host became visible, through the fixed callback "activityStateCallback"
     * with sequence id 0 and a map holding state = "1".
     */
    public void onResume() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("state", STATUS_OK);
        mJsBridge.response("activityStateCallback", 0, null, "onResume", map);
    }

    /**
     * Same callback as onResume, with "onPause" as the method and no state map.
     */
    public void onPause() {
        mJsBridge.response("activityStateCallback", 0, null, "onPause");
    }

    /**
     * Returns at once; parsing and dispatch run later inside the task posted to TaskExecutor.
     */
    public void invoke(final String url) {
        TaskExecutor.getInstance().post(new Runnable() {

            @Override
            public void run() {
                handleUrl(url);
            }
        });
    }

    private void handleUrl(String url) {
        Uri uri = Uri.parse(url);
        String method = uri.getHost();
        // Without a host there is nothing to call and no callback has been parsed yet, so the call
        // is dropped with no reply.
        if (TextUtils.isEmpty(method)) {
            return;
        }
        int seqid = 0;
        String callback = null;
        List<String> path = uri.getPathSegments();
        if (path != null && path.size() > 0) {
            // A non-numeric first segment only logs a stack trace; the call still goes ahead with
            // seqid 0.
            try {
                String seq = path.get(0);
                seqid = Integer.parseInt(seq);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (path.size() > 1) {
                callback = path.get(1);
            }
        }
        // For a batch, a JSON error stops the loop at the bad entry: earlier entries have already
        // run, later ones are skipped, and no failure reply is sent.
        if (!method.equals("callBatch")) {
            dispatchMethod(uri, method, seqid, callback);
        } else {
            try {
                executeBatch(uri);
            } catch (Exception e) {
                Logger2.debug(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    public void onWebViewClose() {

    }

    private void executeBatch(Uri uri) throws JSONException {
        String params = uri.getQueryParameter("param");
        JSONArray array = new JSONArray(params);
        int length = array.length();
        JSONObject object = null;
        for (int i = 0; i < length; ++i) {
            object = array.getJSONObject(i);
            String method = object.getString("method");
            // getString and getInt throw when "method" or "seqid" is missing, which ends the whole
            // batch at that entry.
            int seqid = object.getInt("seqid");
            String callback = null;
            if (object.has("callback")) {
                callback = object.optString("callback");
            }
            StringBuilder buffer = new StringBuilder();
            // An empty or absent callback leaves an empty last path segment, so the rebuilt URL
            // keeps the same shape.
            buffer.append("jsb://").append(method).append("/").append(seqid).append("/")
                    .append(!StringUtils.isEmpty(callback) ? callback : "").append("?");
            if (object.has("args")) {
                JSONObject args = object.getJSONObject("args");
                if (args != null) {
                    Iterator<String> argsIt = args.keys();
                    while (argsIt.hasNext()) {
                        String key = argsIt.next();
                        String value = args.getString(key);
                        // Decoding and then encoding makes raw and already-escaped values come out
                        // the same: both "a b" and "a%20b" become "a%20b" in the URL, and
                        // getQueryParameter returns "a b".
                        String decode = Uri.decode(value);
                        String encode = Uri.encode(decode);
                        buffer.append(key).append("=").append(encode).append("&");
                    }
                }
            }
            // The method name and seqid come straight from the JSON entry, not from parsing the
            // rebuilt URL again.
            dispatchMethod(Uri.parse(buffer.toString()), method, seqid, callback);
        }
    }

    /**
     * Error codes sent to the page: -2 when the method name is empty, which only a batch entry can
     * produce. -3 when no public method with that name and signature exists or the handler throws,
     * since reflection wraps handler exceptions. Nothing is sent when there is no callback.
     */
    private void dispatchMethod(Uri uri, String method, int seqid, String callback) {
        try {
            if (!StringUtils.isEmpty(method)) {
                Method m = this.getClass().getMethod(method, Uri.class, int.class, String.class, String.class);
                // The arguments are passed in handler order: URI, sequence id, method name,
                // callback.
                m.invoke(this, uri, seqid, method, callback);
            } else {
                if (!StringUtils.isEmpty(callback)) {
                    mJsBridge.responseFail(callback, seqid, method, -2);
                }
            }
        } catch (Exception e) {
            Logger2.error("JSBridge method has error");
            Logger2.debug(e.toString());
            if (!StringUtils.isEmpty(callback)) {
                this.mJsBridge.responseFail(callback, seqid, method, -3);
            }
        }
    }

    /**
     * Does the same as closeWebView, but its signature does not match what dispatchMethod looks
     * for, so the page cannot call it by name.
     */
    public void closeWebViewFromJavascriptInterface() {
        WebBrowserManager.destroyBrowser(browserId);
    }

    /**
     * Handlers like this one send no reply, even when a callback was given.
     */
    public void visitorLogin(Uri uri, int seqid, String method, String callback) {
        AddictionTimeTracker tracker = AddictionTimeTracker.getInstance();
        tracker.visitorLogin();
    }

    /**
     * 用户登出
     */
    public void userLogout(Uri uri, int seqid, String method, String callback) {
        Logger2.debug("YSDK_LOGIN_ANTI_ADDICTION", "logout");
        // Reports the logout event, calls YSDKApi.logout and then notifies login listeners, all on
        // the main thread; the page gets no reply.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EventReporter2.reportUserEventWithTarget("YSDK_User_Logout",
                        0, "user logout", null,
                        System.currentTimeMillis(),
                        true, ReportType.Click, "");
                YSDKApi.logout();

                // The UserLoginRet handed to notifyLoginAsync carries ret 1, login type 3, flag
                // 3105 and the message "user logout".
                UserLoginRet ret = new UserLoginRet();
                ret.setLoginType(3);
                ret.ret = 1;
                ret.setLoginType(3);
                ret.flag = 3105;
                ret.msg = "user logout";
                UserApi.getInstance()
                        .notifyLoginAsync(ret);
            }
        });
    }

    public void closeWebView(Uri uri, int seqid, String method, String callback) {
        WebBrowserManager.destroyBrowser(browserId);
    }

    /**
     * Selects the floating-window tab whose index matches the "url" parameter; when getTabIndex
     * returns -1 the URL is opened through PageLauncher instead. Any exception is only logged, and
     * no reply is sent.
     */
    public void jumpFloatWindowTab(Uri uri, int seqid, String method, String callback) {
        try {
            String url = uri.getQueryParameter("url");
            int index = FloatIconManager.getInstance().getTabIndex(url);
            if (index != -1) {
                FloatIconManager.getInstance().onTabSelected(index);
            } else {
                PageLauncher.openUrl(YsdkCore.getInstance().getContext(), url, 8);
            }
        } catch (Exception e) {
            Logger2.error("YSDK", "jumpFloatWindowTab");
        }
    }

    public void toast(final Uri uri, int seqid, String method, String callback) {
        int duration = Toast.LENGTH_SHORT;
        try {
            String timeout = uri.getQueryParameter("duration");
            // A missing value keeps the short length, and a non-numeric one is caught and leaves
            // it short as well.
            duration = StringUtils.isEmpty(timeout) ? Toast.LENGTH_SHORT :
                    Integer.parseInt(timeout);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        final String text = uri.getQueryParameter("text");
        final int finalduration = duration;
        // Toasts have to be shown from the main thread, so calls from other threads are posted
        // there.
        if (Looper.getMainLooper()
                .getThread() != Thread.currentThread()) {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Only duration 1 gives a long toast; for example 0 or 3500 both give a short
                    // one. A missing "text" is passed on as null.
                    Toast.makeText(YsdkCore.getInstance().getAppContext(), text,
                            finalduration == 1 ?
                                    Toast.LENGTH_LONG :
                                    Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } else {
            Toast.makeText(YsdkCore.getInstance().getAppContext(), text, finalduration == 1 ?
                    Toast.LENGTH_LONG :
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replies with the channel string from YsdkCore as the call's result.
     */
    public void getChannel(Uri uri, int seqid, String method, String callback) {
        String channel = YsdkCore.getInstance().getChannel();
        mJsBridge.response(callback, seqid, method, channel);
    }

    public void getYSDKVersion(Uri uri, int seqid, String method, String callback) {
        mJsBridge.response(callback, seqid, method,
                YsdkCore.getInstance().getVersion());
    }

    public void isWXAPPInstalled(Uri uri, int seqid, String method, String callback) {
        // Install checks reply "1" or "0" as a string rather than a boolean.
        int installed = (YsdkCore.getInstance().isPlatformInstalled(ePlatform.WX)) ?
                1 : 0;
        mJsBridge.response(callback, seqid, method, String.valueOf(installed));
    }

    public void isMyAPPInstalled(Uri uri, int seqid, String method, String callback) {
        int installed = (YsdkCore.getInstance().isPlatformInstalled(ePlatform.MyApp)) ?
                1 : 0;
        mJsBridge.response(callback, seqid, method, String.valueOf(installed));
    }

    public void isQQAPPInstalled(Uri uri, int seqid, String method, String callback) {
        int installed = (YsdkCore.getInstance().isPlatformInstalled(ePlatform.QQ)) ?
                1 : 0;
        mJsBridge.response(callback, seqid, method, String.valueOf(installed));
    }

    /**
     * The clipboard is written from the main thread; calls from other threads are posted there
     * first.
     */
    public void setClipboard(final Uri uri, final int seqid, final String method, final String callback) {
        if (Looper.getMainLooper()
                .getThread() != Thread.currentThread()) {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    copyToClipboard(uri, seqid, method, callback);
                }
            });
        } else {
            copyToClipboard(uri, seqid, method, callback);
        }
    }

    /**
     * Replies STATUS_OK or STATUS_NO depending on what isApStateEnabling returns for the current
     * pick-phone state.
     */
    public void canQuickPickPhone(Uri uri, int seqid, String method, String callback) {
        int status = PhoneChecker2.getInstance().pickPhoneState();
        boolean result = PhoneChecker2.getInstance()
                .isApStateEnabling(status);
        Logger2.debug("BaseJsBridgeProxy", "canQuickPickPhone result:" + result);
        if (result) {
            mJsBridge.response(callback, seqid, method, STATUS_OK);
        } else {
            mJsBridge.response(callback, seqid, method, STATUS_NO);
        }
    }

    public void pageControl(Uri uri, int seqid, String method, String callback) {
        int type = 0;
        try {
            // A missing or non-numeric "type" is caught and leaves type 0, so the page reloads.
            String first = uri.getQueryParameter("type");
            type = Integer.parseInt(first);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int pageType = type;
        // Example: type=1 goes back, type=2 goes forward, and type=0 or type=7 reloads.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // When there is no WebView nothing happens, but the success reply below is still
                // sent.
                if (webView != null) {
                    switch (pageType) {
                        case PAGE_CONTROL_GO_BACK:
                            webView.goBack();
                            break;
                        case PAGE_CONTROL_GO_FORWARD:
                            webView.goForward();
                            break;
                        default:
                            webView.reload();
                            break;
                    }
                }
            }
        });

        // The reply goes out right after posting, before the navigation has run on the main
        // thread.
        mJsBridge.response(callback, seqid, method, "");
    }

    /**
     * Writes the "content" parameter to the system clipboard and replies "" on success. A missing
     * or empty value clears the clipboard. -2 is sent only when the clipboard service is
     * unavailable.
     */
    private void copyToClipboard(Uri uri, int seqid, String method, String callback) {
        String content = uri.getQueryParameter("content");
        // ClipboardManager in android.content and ClipData exist from API 11; lower versions fall
        // back to android.text.ClipboardManager.setText.
        if (Build.VERSION.SDK_INT > 10) {
            android.content.ClipboardManager clipboardManager =
                    (android.content.ClipboardManager)
                            context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                ClipData clp = StringUtils.isEmpty(content) ?
                        ClipData.newPlainText(null, "") :
                        ClipData.newPlainText(null, content);
                clipboardManager.setPrimaryClip(clp);
                mJsBridge.response(callback, seqid, method, "");
                return;
            }
        } else {
            android.text.ClipboardManager clipboardManager =
                    (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                if (StringUtils.isEmpty(content)) {
                    clipboardManager.setText("");
                } else {
                    clipboardManager.setText(content);
                }
                mJsBridge.response(callback, seqid, method, "");
                return;
            }
        }

        mJsBridge.responseFail(callback, seqid, method, -2);
    }

    /**
     * Always fails with -3, whatever the arguments.
     */
    public void setShake(Uri uri, int seqid, String method, String callback) {
        mJsBridge.responseFail(callback, seqid, method, -3);
    }

    /**
     * Replies with the code from YsdkCore's SdkInfo, turned into a string.
     */
    public void getGameScreenDir(Uri uri, int seqid, String method, String callback) {
        mJsBridge.response(callback, seqid, method,
                String.valueOf(YsdkCore.getInstance().getSdkInfo().getCode()));
    }

    public void registerRealName(Uri uri, int seqid, String method, String callback) {
        AddictionTimeTracker tracker = AddictionTimeTracker.getInstance();
        tracker.registerRealName();
    }

    public void getYybVersion(Uri uri, int seqid, String method, String callback) {
        int varsion = YybVersionHelper.getVersion();
        // The version number is sent back as its decimal string.
        mJsBridge.response(callback, seqid, method, varsion + "");
    }

    public void isYybAccelerateRunning(Uri uri, int seqid, String method, String callback) {
        try {
            // If the check throws, the exception is swallowed and the page gets no reply at all.
            boolean isRunning = AccelerateChecker.isSpeedAccRunning(YsdkCore.getInstance().getContext());
            int result = isRunning ? 1 : 0;
            mJsBridge.response(callback, seqid, method, String.valueOf(result));
        } catch (Exception e) {
        }
    }

    public void isYybSupportAccelerate(Uri uri, int seqid, String method, String callback) {
        try {
            boolean isSupport = AccelerateChecker.isAccelerateSupported(YsdkCore.getInstance().getContext());
            int result = isSupport ? 1 : 0;
            mJsBridge.response(callback, seqid, method, String.valueOf(result));
        } catch (Exception e) {
        }
    }

    /**
     * Replies with whatever string YybLiteHelper.getVersion returns, passed on unchanged.
     */
    public void getYYBLiteVersion(Uri uri, int seqId, String method, String callback) {
        String liteVersion = YybLiteHelper.getVersion();
        mJsBridge.response(callback, seqId, method, liteVersion);
    }

    /**
     * Whatever its name suggests, this only sets the floating menu state from the "flag"
     * parameter, on the main thread, and sends no reply.
     */
    public void showErrorPage(final Uri uri, final int seqid, final String method, final String callback) {
        if (Looper.getMainLooper().getThread()
                != Thread.currentThread()) {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    setFloatWindowFlag(uri, seqid, method, callback);
                }
            });
        } else {
            setFloatWindowFlag(uri, seqid, method, callback);
        }
    }

    private void setFloatWindowFlag(Uri uri, int seqid, String method, String callback) {
        // A missing, empty or non-numeric flag stays 0 and turns the menu state off; 1 turns it
        // on, and any other number changes nothing.
        int flag = 0;
        try {
            String first = uri.getQueryParameter("flag");
            flag = StringUtils.isEmpty(first) ? 0 : Integer.parseInt(first);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        switch (flag) {
            case 0:
                FloatIconManager.getInstance().updateFloatMenuState(false);
                break;
            case 1:
                FloatIconManager.getInstance().updateFloatMenuState(true);
                break;
            default:
                break;
        }
    }

    public void hideH5CloseBtn(Uri uri, int seqid, String method, String callback) {
        // Does nothing when no browser is registered under browserId.
        BrowserController controller = WebBrowserManager.getBrowser(browserId);
        if (controller != null) {
            controller.hideCloseButton();
        }
    }

}
