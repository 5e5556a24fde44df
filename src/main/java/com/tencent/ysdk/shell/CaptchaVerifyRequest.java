/*
 * Sends a captcha ticket and random string to the "/sms/captcha_verify" endpoint. Both a JSON
 * reply and an error become an SmsCaptchaVerifyResponse, which is passed to the callback when one
 * is set.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

public class CaptchaVerifyRequest extends RequestBase {
    private ResultCallback2 listener;
    private String ticket;
    private String randStr;

    public CaptchaVerifyRequest(String ticket, String randStr, ResultCallback2 listener) {
        super("/sms/captcha_verify");
        this.ticket = ticket;
        this.randStr = randStr;
        this.listener = listener;
    }

    @Override
    protected void onJsonResult(int isRetSucc, JsonResponse jsonResponse) {
        // Success and error both build the same response type, so the callback handles both
        // outcomes in one place.
        BaseResponse baseResponse = new SmsCaptchaVerifyResponse();
        baseResponse.onJsonResult(isRetSucc, jsonResponse);
        if (listener != null) {
            listener.onResult(baseResponse);
        }
    }

    @Override
    protected void onErrorResult(int isRetSucc, String errMsg) {
        BaseResponse baseResponse = new SmsCaptchaVerifyResponse();
        baseResponse.onErrorResult(isRetSucc, errMsg);
        if (listener != null) {
            listener.onResult(baseResponse);
        }
    }

    @Override
    protected String getApiName() {
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        PhoneAppConfig phoneAppConfig = PhoneAppConfig.getInstance();
        sb.append("&").append("deviceId").append("=").append(UrlEncoder.urlEncodeSafe(phoneAppConfig.getDeviceId()));
        sb.append("&").append("deviceIdType").append("=").append(phoneAppConfig.getDeviceIdType());
        sb.append("&").append("ticket").append("=").append(UrlEncoder.urlEncodeSafe(ticket));
        sb.append("&").append("randStr").append("=").append(UrlEncoder.urlEncodeSafe(randStr));
        String param;
        try {
            // The common parameters go after the request-specific ones. If building them throws,
            // an empty string is returned instead of a URL. The log line below shows only the
            // request-specific part.
            param = buildRequestParams(ePlatform.Phone, "", null);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("YSDK_DOCTOR", "\u83b7\u53d6URL\u901a\u7528\u53c2\u6570\u5f02\u5e38");
            return "";
        }
        Logger2.log("YSDK.Phone",sb.toString());
        return getUrl() + sb.append(param).toString();
    }
}
