/*
 * Moves HTTP requests off the caller's thread in two hops. enqueue posts the request to a Handler
 * on a looper taken from YsdkCore, and that handler passes it to TaskExecutor, where
 * executeRequest sends it and invokes its callback. The singleton creates its handler inside the
 * locked first-time creation, so getInstance never returns an instance without one. Callbacks run
 * on the executor thread, not on the looper.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * 请求访问
 *
 */
public class HttpRequestDispatcher {
    private Handler handler;

    /**
     * volatile lets the double-checked locking publish a fully built instance with its handler
     * already set.
     */
    private static volatile HttpRequestDispatcher instance;

    private HttpRequestDispatcher() {

    }

    public static HttpRequestDispatcher getInstance() {
        if (instance == null) {
            synchronized (HttpRequestDispatcher.class) {
                if (instance == null) {
                    instance = new HttpRequestDispatcher();
                    instance.initHandler();
                }
            }
        }
        return instance;
    }

    private void dispatchRequest(final RequestBase request) {
        // 跑在异步任务里
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                executeRequest(request);
            }
        });
    }

    private void executeRequest(RequestBase request) {

        // Stamped on the worker thread, so time spent waiting in the queue before this point is
        // not counted.
        request.mStartTime = System.currentTimeMillis();
        String url = request.getApiName();

        HttpConnectionBase results = null;
        // https URLs also pass the origin host to the https client; any other scheme uses the
        // plain client.
        if (url.startsWith("https:")) {
            results = HttpClientFactory.createHttps(url, request.getOriginHost());
        } else {
            results = HttpClientFactory.create(url);
        }

        String response = results.send(request);

        if (YsdkCore.getInstance().isDebugEnabled()) {
            Logger2.info("YSDK_SERVER", "=======================================");
            Logger2.info("YSDK_SERVER", request.getClass().toString());
            Logger2.info("YSDK_SERVER", url);
            Logger2.info("YSDK_SERVER", response);
            Logger2.info("YSDK_SERVER", String.valueOf(results.getStatusCode()));
            Logger2.info("YSDK_SERVER", results.getResponseMessage());
            Logger2.info("YSDK_SERVER", "=======================================");
        }

        Logger2.debug("YSDK_SERVER", "traceId= " + request.getTraceId());
        // Only a non-200 status with an empty body counts as a failure; for example, 500 with a
        // JSON body still goes to onResponse, so callbacks must check the code themselves.
        if (results.getStatusCode() != 200 && StringUtils.isEmpty(response)) {
            if (YsdkCore.getInstance().isDebugEnabled()) {
                Logger2.error("YSDK_SERVER", request.getClass().getName());
            }
            Logger2.error("YSDK_SERVER", "responseBody is null");
            // A null or empty status message is passed on as an empty string.
            request.mCallback.onFailure(results.getStatusCode(), StringUtils.isEmpty(results.getResponseMessage()) ? ""
                    : results.getResponseMessage());
        } else {
            request.mCallback.onResponse(results.getStatusCode(), response);
        }
    }

    public void enqueue(RequestBase request) {
        // obtainMessage reuses a pooled Message bound to this handler, so enqueue can be called
        // from any thread.
        Message msg = handler.obtainMessage();
        msg.what = YSDK_REQ_DISPATCH;
        msg.obj = request;
        handler.sendMessage(msg);
    }

    private final static int YSDK_REQ_DISPATCH = 0x0;

    public void initHandler() {
        Looper looper = YsdkCore.getInstance().getLooper(2);
        handler = new Handler(looper) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case YSDK_REQ_DISPATCH:
                        Object obj = msg.obj;
                        // Messages with another what value are ignored, and objects that are not
                        // requests are only logged.
                        if (null != obj && obj instanceof RequestBase) {
                            dispatchRequest((RequestBase) obj);
                        } else {
                            Logger2.debug("YSDK_SERVER", msg.toString());
                        }
                        break;
                }
            }
        };
    }

}
