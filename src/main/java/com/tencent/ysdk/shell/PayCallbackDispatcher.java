package com.tencent.ysdk.shell;

import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;

import java.util.Map;

/**
 * Holds the callback of the sandbox payment in flight and hands it the result the app store sends
 * back through the pipe (event 302).
 */
public class PayCallbackDispatcher {
    private static final PayCallbackDispatcher instance = new PayCallbackDispatcher();
    private IAPMidasPayCallBack callback;

    public static PayCallbackDispatcher getInstance() {
        return instance;
    }

    /**
     * A new payment replaces the pending callback, and the earlier one never gets a result.
     */
    public synchronized void setCallback(IAPMidasPayCallBack callback) {
        this.callback = callback;
    }

    /**
     * The callback is used once; a result without a payment in flight is dropped.
     */
    public void dispatch(Map map) {
        IAPMidasPayCallBack target;
        // The callback is taken and cleared under the lock, so two results can never both reach
        // it.
        synchronized (this) {
            target = callback;
            callback = null;
        }
        if (target == null) {
            Logger2.warn("sandbox_pay", "pay callback without payment");
            return;
        }
        // Missing or non-numeric numbers fall back to -1 (realSaveNum to 0). Missing text fields
        // become the string "null".
        APMidasResponse response = new APMidasResponse();
        response.resultCode = toInt(map.get("resultCode"), -1);
        response.resultMsg = String.valueOf(map.get("resultMsg"));
        response.payState = toInt(map.get("payState"), -1);
        response.payChannel = toInt(map.get("payChannel"), -1);
        response.provideState = toInt(map.get("provideState"), -1);
        response.realSaveNum = toInt(map.get("realSaveNum"), 0);
        response.extendInfo = String.valueOf(map.get("extendInfo"));
        // Called outside the lock, so the callback can start a new payment through setCallback.
        target.MidasPayCallBack(response);
    }

    private static int toInt(Object value, int defaultValue) {
        return value == null ? defaultValue : ErrorMessages.parseIntOrDefault(String.valueOf(value), defaultValue);
    }
}
