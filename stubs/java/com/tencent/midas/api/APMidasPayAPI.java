// Stand-in for the Midas billing SDK, com.tencent.midas.api.APMidasPayAPI. Billing is not rebuilt
// here: launchPay never takes money and answers UNPAID, on the main thread: a request without a
// user's open id asks for a login, one without offer or zone fails as bad parameters
// (resultCode 3), any other fails as no payment channel is available (resultCode -1). Only a
// test's own call (setNextResponse) may make the next answer otherwise. The last request is kept
// for tests (getLastRequest).
package com.tencent.midas.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.midas.api.request.APMidasBaseRequest;

public final class APMidasPayAPI {
    private static String env = "release";
    private static boolean logEnable;
    private static Class<?> logCallback;
    private static APMidasBaseRequest initRequest;
    private static APMidasBaseRequest lastRequest;
    private static APMidasResponse nextResponse;

    private APMidasPayAPI() {
    }

    public static void init(Context context, APMidasBaseRequest request) {
        initRequest = request;
    }

    public static String getMidasPluginVersion() {
        return "stand-in-1.0";
    }

    public static void setEnv(String environment) {
        env = environment;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void setLogCallback(Class<?> callbackClass) {
        logCallback = callbackClass;
    }

    /** Test hook: the next launchPay answers with this response. */
    public static void setNextResponse(APMidasResponse response) {
        nextResponse = response;
    }

    /** The request of the last launchPay. */
    public static APMidasBaseRequest getLastRequest() {
        return lastRequest;
    }

    public static void launchPay(Activity activity, APMidasBaseRequest request, final IAPMidasPayCallBack callback) {
        lastRequest = request;
        final APMidasResponse response;
        if (nextResponse != null) {
            response = nextResponse;
            nextResponse = null;
        } else if (request == null || TextUtils.isEmpty(request.openId)) {
            response = null;
        } else {
            response = new APMidasResponse();
            response.payState = 2;
            if (activity == null || TextUtils.isEmpty(request.offerId) || TextUtils.isEmpty(request.zoneId)) {
                response.resultCode = 3;
                response.resultMsg = "bad parameters: activity, offerId and zoneId are needed";
            } else {
                response.resultCode = -1;
                response.resultMsg = "no payment channel available (" + env + ")";
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    callback.MidasPayNeedLogin();
                } else {
                    callback.MidasPayCallBack(response);
                }
            }
        });
    }
}
