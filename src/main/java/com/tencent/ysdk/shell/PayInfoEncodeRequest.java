/*
 * Builds a request carrying the pay info Base64-encoded, together with the device id, open id, app
 * id, a millisecond timestamp and an MD5 over those values. Both the success and the error result
 * reach the callback as a PayInfoEncodeResponse.
 */
package com.tencent.ysdk.shell;

import android.util.Base64;

import com.tencent.ysdk.shell.framework.YsdkCore;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfoEncodeRequest extends RequestBase {

    private ResultCallback2 callback;

    public PayInfoEncodeRequest(String payInfo, ResultCallback2 callback) {
        super(payInfo);
        JSONObject body = new JSONObject();

        // Each value is read once so that the body and the hash use the same values.
        String imei = DisplayUtils.getDeviceId(YsdkCore.getInstance().getAppContext());
        String openId = UserApi.getInstance().getLoginRecord().open_id;
        String appid = YsdkCore.getInstance().getQqAppId();
        long timestamp = System.currentTimeMillis();
        try {
            body.put("imei", imei);
            body.put("openid", openId);
            body.put("appid", appid);
            body.put("timestamp", timestamp);
            // Base64.DEFAULT inserts line breaks in long output, and the hash below covers that
            // exact encoded string.
            String payInfoBase64 = Base64.encodeToString(payInfo.getBytes(), Base64.DEFAULT);
            body.put("payInfo", payInfoBase64);
            // The hash input is the plain concatenation of imei, openid, appid, encoded payInfo
            // and timestamp, in that order. For example, A, B, C, D and 1700 hash the string
            // ABCD1700.
            body.put("md5", UrlHasher.md5(imei + openId + appid + payInfoBase64 + timestamp));
            Logger2.debug("sandbox_pay", "PayInfoEncodeRequest: " + body.toString());
        } catch (JSONException e) {
            Logger2.error("sandbox_pay", "encode request is failed, " + e.getMessage());
            Logger2.printException("sandbox_pay", e);
            Logger2.error("sandbox_pay", "encode request is failed, " + e.getMessage());
            Logger2.printException("sandbox_pay", e);
        }

        // If a put failed, the body still holds the fields added before the exception.
        mBody = StringUtils.toRequestBody(body.toString());

        this.callback = callback;
    }

    @Override
    protected void onJsonResult(int code, JsonResponse response) {
        PayInfoEncodeResponse s = new PayInfoEncodeResponse();
        s.onResponse(response);
        // With a null callback the result is dropped.
        if (callback != null) {
            callback.onResult(s);
        }
    }

    @Override
    protected void onErrorResult(int errorCode, String errorMessage) {
        BaseResponse s = new PayInfoEncodeResponse();
        s.setError(errorCode, errorMessage);
        if (callback != null) {
            callback.onResult(s);
        }
    }

    @Override
    protected String getApiName() {
        return UrlBuilder2.buildCmdUrl("PayInfoEncode");
    }
}
