/*
 * Gets gateway tokens for phone one-click login, sending every request over a cellular network.
 * requestToken stores the callback and hands the URL list to requestGwTokens, which rejects an
 * empty list or an API level below 21 and otherwise starts useCellularNetwork on a TaskExecutor
 * thread. useCellularNetwork asks ConnectivityManager for a cellular network and races a
 * one-second timeout against the network callback. Once a network is available, it fetches each
 * URL in parallel through requestWithRedirect and gathers the non-empty token strings. A non-empty
 * result goes to onSuccess as a JSON array; an empty one gets one retry before failing with
 * 104005, and each ending is reported with a status code.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取网关token
 */
public class GwTokenRequest {

    /**
     * Set by requestToken and read by every success and failure path, so a second requestToken on
     * the same instance redirects the results of a run still in flight.
     */
    private GwTokenCallback callback;
    /**
     * Holds the registration from the latest useCellularNetwork call; the timeout handler
     * unregisters whatever this field holds when it fires.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Stays null if init throws; requestGwToken then leaves HTTPS connections on their default
     * socket factory.
     */
    private SSLContext sslContext;

    public GwTokenRequest() {
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null,
                new TrustManager[]{CertTrustManager.getInstance()},
                null);
        } catch (Throwable e) {
            Logger2.error("YSDK.GetGwTokenRequest", "init ssl fail");
        }
    }

    public interface GwTokenCallback {
        void onSuccess(String result);

        void onFail(int ysdkCode, String ysdkMsg);
    }

    /**
     * Outcome of one GET: tokenJson is non-empty only after HTTP 200, and redirect is true with
     * gwUrl set only after a 302; any other status or an exception leaves both defaults, which
     * callers treat as no token.
     */
    private static class GwTokenResult {
        private boolean redirect;
        private String tokenJson;
        private GwUrl gwUrl;

        public GwTokenResult() {
            redirect = false;
            tokenJson = "";
        }

        @Override
        public String toString() {
            return "GwTokenResult{" +
                "isRedirect=" + redirect +
                ", result='" + tokenJson + '\'' +
                ", gwUrl=" + gwUrl +
                '}';
        }
    }

    /**
     * The timestamp is refreshed first so logRequestTime measures only this request.
     * network.openConnection binds the socket to the requested cellular network rather than the
     * default route. The same timeout applies to connect and to read.
     */
    private GwTokenResult requestGwToken(int timeout, GwUrl gwUrl, Network network) {
        Logger2.info("YSDK.GetGwTokenRequest", "startRequest");
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        ByteArrayOutputStream arrayOutputStream = null;
        gwUrl.refreshTimestamp();
        GwTokenResult result = new GwTokenResult();
        try {
            URL url = new URL(gwUrl.getUrl());
            Logger2.debug("YSDK.GetGwTokenRequest", "doGet url= " + url + " ,channel= " + gwUrl.getChannel());
            conn = (HttpURLConnection) network.openConnection(url);
            if (conn instanceof HttpsURLConnection && sslContext != null) {
                Logger2.debug("YSDK.GetGwTokenRequest", "conn is httpsConnection");
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            final int code = conn.getResponseCode();
            Logger2.debug("YSDK.GetGwTokenRequest", "doGet responseCode= " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                arrayOutputStream = new ByteArrayOutputStream();
                final byte[] bytes = new byte[128];
                int len;
                while ((len = inputStream.read(bytes)) != -1) {
                    arrayOutputStream.write(bytes, 0, len);
                }
                arrayOutputStream.flush();
                byte[] byteArray = arrayOutputStream.toByteArray();
                // This GBK decode feeds only the log; the raw bytes are what get Base64-encoded.
                String tokenResult = new String(byteArray, "GBK");
                Logger2.debug("YSDK.GetGwTokenRequest", "tokenResult= " + tokenResult);
                // The body is wrapped as {"data": base64, "channel": channel}; NO_WRAP keeps the
                // Base64 on one line inside the JSON string.
                String base64Str = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", base64Str);
                jsonObject.put("channel", gwUrl.getChannel());
                result.tokenJson = jsonObject.toString();
            } else if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
                String newUrl = conn.getHeaderField("Location");
                gwUrl.setUrl(newUrl);
                Logger2.debug("YSDK.GetGwTokenRequest", "newUrl= " + newUrl);
                result.redirect = true;
                result.gwUrl = gwUrl;
            }
        } catch (Exception e) {
            // Exceptions are swallowed; the caller sees an empty tokenJson and treats it like a
            // failed URL.
            Logger2.error("YSDK.GetGwTokenRequest", "doGet fail= " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger2.error("YSDK.Phone", "doGet fail " + e.getLocalizedMessage());
                }
            }
            if (arrayOutputStream != null) {
                try {
                    arrayOutputStream.close();
                } catch (IOException e) {
                    Logger2.error("YSDK.Phone", "doGet fail " + e.getLocalizedMessage());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        logRequestTime(gwUrl);
        return result;
    }

    /**
     * Each token is already a JSON object string, so it is added as a string element. Two tokens
     * give ["{...}","{...}"], not a nested object array.
     */
    private String toJsonArray(List<String> tokenList) {
        JSONArray jsonArray = new JSONArray();
        for (String token : tokenList) {
            jsonArray.put(token);
        }
        return jsonArray.toString();
    }

    /**
     * Called with 0 by requestToken and with 1 on the single retry, so the reported count marks
     * which attempt started.
     */
    private void reportOneClickRetry(int retryClick) {
        Map<String, String> properties = new HashMap<>();
        UserLoginRet loginRet = new UserLoginRet();
        UserApi.getInstance().fillLoginRecord(loginRet);
        properties.put("loginType", "9");
        properties.put("phoneOneClickRetryClicks", retryClick + "");
        properties.put("offerid", YsdkCore.getInstance().getOfferId());
        properties.put("channel", YsdkCore.getInstance().getHostUrl());
        EventReporter2.reportEventWithTarget("YSDK_User_OneClick_Request", 0, "user oneClick request",
            ePlatform.Phone.val(), loginRet.open_id, properties, System.currentTimeMillis(), true,
            ReportType.Default, "");
    }

    /**
     * @param status 请求状态，1 为成功
     * @param secondTime 耗时(秒)
     */
    private void reportOneClickResult(int status, double secondTime) {
        Map<String, String> properties = new HashMap<>();
        UserLoginRet loginRet = new UserLoginRet();
        UserApi.getInstance().fillLoginRecord(loginRet);
        // Unlike the retry report, loginType here is "11" in the cloud environment and "9"
        // otherwise.
        properties.put("loginType", UserLoginManager.getInstance().isCloudEnv() ? "11" : "9");
        properties.put("oneClickRequestStatus", status + "");
        properties.put("phoneOneClickCosTimeSeconds", secondTime + "");
        properties.put("offerid", YsdkCore.getInstance().getOfferId());
        properties.put("channel", YsdkCore.getInstance().getHostUrl());
        EventReporter2.reportEventWithTarget("YSDK_User_OneClick_Result", 0, "user oneClick request",
            ePlatform.Phone.val(), loginRet.open_id, properties, System.currentTimeMillis(), true,
            ReportType.Default, "");
    }


    /**
     * At most two attempts run, with retryCount 0 and 1. roamResult is used only as the status
     * reported when giving up, and the retry passes -1, so exhausting retries reports -1 with code
     * 104005.
     */
    private void useCellularNetwork(final int retryCount, final int roamResult, final List<GwUrl> gwUrlList) {
        Logger2.debug("YSDK.GetGwTokenRequest", "useCellularNetwork start");
        if (retryCount >= 2) {
            Logger2.debug("YSDK.GetGwTokenRequest", "useCellularNetwork fail after maxRetry " + retryCount);
            callback.onFail(104005, "gw url token empty");
            reportOneClickResult(roamResult, 0);
            return;
        }
        if (retryCount > 0) {
            reportOneClickRetry(retryCount);
        }
        // If neither onAvailable nor onUnavailable arrives within this one second, the handler
        // fails the run with 104004 and reports status -4.
        final int networkTimeMs = 1000;
        NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
        networkRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        final ConnectivityManager connectivityManager =
            (ConnectivityManager) YsdkCore.getInstance()
                .getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest networkRequest = networkRequestBuilder.build();
        final long startTime = System.currentTimeMillis();
        Logger2.error("YSDK.GetGwTokenRequest", "useCellularNetwork curUseCellularNetworkTimeStamp= " + startTime);
        // Message code of the timeout, so removeMessages(what) in the network callback cancels
        // only that message.
        final int what = 88564;
        // Set by whichever of the timeout and the network callback handles the result first.
        final AtomicBoolean finished = new AtomicBoolean(false);
        // 超时未拿到蜂窝网络则按不可用处理
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // The compareAndSet lets the timeout act only if no network callback has already
                // claimed the result. It unregisters through the field because the callback object
                // is assigned after this handler is built.
                if (msg.what == what && finished.compareAndSet(false, true)) {
                    if (connectivityManager != null) {
                        connectivityManager.unregisterNetworkCallback(networkCallback);
                    }
                    callback.onFail(104004, "cellular network unavailable");
                    reportOneClickResult(-4, 0);
                }
            }
        };
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onUnavailable() {
                super.onUnavailable();
                handler.removeMessages(what);
                if (!finished.compareAndSet(false, true)) {
                    return;
                }
                long curTimeStamp = System.currentTimeMillis();
                Logger2.error("YSDK.GetGwTokenRequest",
                    "onUnavailable curTimeStamp= " + curTimeStamp + " , changeTime= " +
                        (curTimeStamp - startTime) / 1000.0);
                callback.onFail(104004, "cellular network unavailable");
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(this);
                }
                reportOneClickResult(-5, 0);
            }

            @Override
            public void onAvailable(final Network network) {
                super.onAvailable(network);
                handler.removeMessages(what);
                if (!finished.compareAndSet(false, true)) {
                    return;
                }
                long curTimeStamp = System.currentTimeMillis();
                Logger2.error("YSDK.GetGwTokenRequest",
                    "onAvailable curTimeStamp= " + curTimeStamp + " , changeTime= " +
                        (curTimeStamp - startTime) / 1000.0);
                Logger2.debug("YSDK.GetGwTokenRequest", "onAvailable");
                // Copy-on-write because several executor threads add tokens concurrently.
                final List<String> tokenList = new CopyOnWriteArrayList<>();
                // Sized to the URL list; each task counts down whether or not it got a token, so
                // the wait ends once every URL has answered.
                final CountDownLatch countDownLatch = new CountDownLatch(gwUrlList.size());
                Logger2.debug("YSDK.GetGwTokenRequest", "gwUrlSize= " + gwUrlList.size());
                // The first attempt starts at once with a 5000 ms per-request timeout; the retry
                // waits 200 ms and allows 2000 ms.
                final int retryWaitTimeMs = retryCount > 0 ? 200 : 0;
                final int timeoutMs = retryCount > 0 ? 2000 : 5000;
                Logger2.debug("YSDK.GetGwTokenRequest", "retryWaitTimeMs= " + retryWaitTimeMs);
                for (final GwUrl gwUrl : gwUrlList) {
                    TaskExecutor.getInstance().executeDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GwTokenResult gwTokenResult =
                                requestWithRedirect(timeoutMs, gwUrl, network);
                            Logger2.debug("YSDK.GetGwTokenRequest", "gwTokenResult= " + gwTokenResult.toString());
                            if (!TextUtils.isEmpty(gwTokenResult.tokenJson)) {
                                Logger2.debug("YSDK.GetGwTokenRequest", "");
                                tokenList.add(gwTokenResult.tokenJson);
                            }
                            countDownLatch.countDown();
                        }
                    }, retryWaitTimeMs);
                }
                int latchRoamResult = 0;
                try {
                    // The await result is ignored, so after 6000 ms the code goes on with the
                    // tokens that have arrived. With three URLs where two answer in time,
                    // onSuccess gets an array of two. Only an exception such as interruption sets
                    // latchRoamResult and forces the retry path.
                    countDownLatch.await(6000, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    latchRoamResult = 1;
                    Logger2.debug("YSDK.GetGwTokenRequest", "gwUrl countDownLatch fail " + e.getMessage());
                }
                Logger2.debug("YSDK.GetGwTokenRequest", "useCellularNetwork finish");
                if (!tokenList.isEmpty() && latchRoamResult == 0) {
                    Logger2.debug("YSDK.GetGwTokenRequest", "tokenListSize= " + tokenList.size());
                    String tokenJsonArr = toJsonArray(tokenList);
                    callback.onSuccess(tokenJsonArr);
                    long curTimeStampOnResult = System.currentTimeMillis();
                    // Cost is measured from the moment the network became available, not from
                    // requestToken.
                    reportOneClickResult(1, (curTimeStampOnResult - curTimeStamp) / 1000.0);
                    if (connectivityManager != null) {
                        connectivityManager.unregisterNetworkCallback(this);
                    }
                } else {
                    // Unregisters before recursing so the retry's new request is the only live
                    // registration.
                    if (connectivityManager != null) {
                        connectivityManager.unregisterNetworkCallback(this);
                    }
                    useCellularNetwork(retryCount + 1, -1, gwUrlList);
                }
            }
        };
        // The request is registered before the timeout is posted; whichever fires first takes the
        // result through the shared flag.
        connectivityManager.requestNetwork(networkRequest, networkCallback);
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessageDelayed(message, networkTimeMs);
    }

    private void logRequestTime(GwUrl gwUrl) {
        Logger2.info("YSDK.GetGwTokenRequest", "requestTime= " +
            (System.currentTimeMillis() - gwUrl.getTimestamp()) / 1000.0 + "s");
    }

    /**
     * Follows 302 responses by recursing on the updated GwUrl with the same timeout and network.
     * Each hop refreshes the timestamp, so each hop gets a full timeout of its own.
     */
    private GwTokenResult requestWithRedirect(int timeoutMs, GwUrl gwUrl, Network network) {
        GwTokenResult gwTokenResult = requestGwToken(timeoutMs, gwUrl, network);
        Logger2.debug("YSDK.GetGwTokenRequest", "requestGwTokenResult= " + gwTokenResult.toString());
        return gwTokenResult.redirect ? requestWithRedirect(timeoutMs, gwTokenResult.gwUrl, network) : gwTokenResult;
    }

    /**
     * The two early failures call the callback synchronously on the caller's thread, reporting -2
     * for an empty list and -3 for an API level below 21. Otherwise work moves to a TaskExecutor
     * thread.
     */
    private void requestGwTokens(final List<GwUrl> gwUrlList) {
        if (gwUrlList.isEmpty()) {
            callback.onFail(104003, "urlList empty");
            reportOneClickResult(-2, 0);
            return;
        }
        if (Build.VERSION.SDK_INT < 21) {
            callback.onFail(104010, "sdk version low");
            reportOneClickResult(-3, 0);
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                useCellularNetwork(0, 0, gwUrlList);
            }
        });
    }

    /**
     * The callback must be stored before requestGwTokens, because an empty list or low API level
     * fails immediately through it.
     */
    public void requestToken(final List<GwUrl> gwUrlList, GwTokenCallback callback) {
        reportOneClickRetry(0);
        this.callback = callback;
        requestGwTokens(gwUrlList);
    }
}
