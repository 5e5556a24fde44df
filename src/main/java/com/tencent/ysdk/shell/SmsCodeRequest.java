/*
 * HTTP request for an SMS verification code. The constructor fixes the endpoint path and stores
 * smsSeq in params, and buildUrl assembles the query string. A reply is parsed into a
 * SendSmsVerifyCodeResponse and handed to the ResultCallback2. An error produces a fresh response
 * whose flag holds the error code and msg the message. Both paths do nothing when the callback is
 * null.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取短信验证码请求
 */
public class SmsCodeRequest extends BaseHttpRequest {
    /**
     * Sent only as the mobile extra passed to getCommonParams in buildUrl.
     */
    private String phoneNumber;//电话号码
    private ResultCallback2 callback;

    public SmsCodeRequest(String phoneNumber, String smsSeq, ResultCallback2 callback) {
        super("/sms/get_sms_code");
        this.phoneNumber = phoneNumber;
        this.callback = callback;
        this.params.put("smsSeq", smsSeq);
    }

    @Override
    protected void onError(int ret, String msg) {
        if (callback != null) {
            SendSmsVerifyCodeResponse response = newResponseInstance();
            response.flag = ret;
            response.msg = msg;
            callback.onResult(response);
        }
    }

    @Override
    protected void onResponse(BaseResponse response) {
        // The cast holds because parseResponse always builds a SendSmsVerifyCodeResponse.
        SendSmsVerifyCodeResponse res = (SendSmsVerifyCodeResponse) response;
        notifyCallback(res);
    }

    protected void notifyCallback(SendSmsVerifyCodeResponse response) {
        if (callback != null) {
            callback.onResult(response);
        }
    }

    @Override
    protected SendSmsVerifyCodeResponse parseResponse(int code, JsonResponse jsonResponse) {
        SendSmsVerifyCodeResponse response = new SendSmsVerifyCodeResponse();
        response.parse(code, jsonResponse);
        return response;
    }

    @Override
    protected String buildUrl() {
        // The query starts "?&smsDeviceId=..."; the device ID is URL-encoded, while its type is
        // appended as is.
        StringBuilder sValue = new StringBuilder();
        sValue.append("?");

        PhoneAppConfig config = PhoneAppConfig.getInstance();
        sValue.append("&").append("smsDeviceId").append("=")
                .append(UrlEncoder.encode(config.getDeviceId()));
        sValue.append("&").append("smsDeviceIdType").append("=")
                .append(config.getDeviceIdType());

        UrlBuilder.appendCommonParams(sValue);

        String valueRegion;
        try {
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("mobile", phoneNumber);
            // If building the common params throws, buildUrl returns an empty string instead of a
            // URL.
            valueRegion = getCommonParams(ePlatform.Phone, "", extras);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        // Logged before valueRegion is appended, so only the device and common parameters appear.
        Logger2.debug("YSDK.Phone", sValue.toString());
        return getRequestUrl() + sValue.append(valueRegion).toString();

    }

    @Override
    protected SendSmsVerifyCodeResponse newResponseInstance() {
        return new SendSmsVerifyCodeResponse();
    }
}
