/*
 * Requests the phone gateway URL list from the "/sms/get_phone_gw_urls" endpoint and passes the
 * outcome to an optional callback as a PhoneGwUrlResult, whether it succeeded or failed.
 * RequestBase drives the call: it asks getApiName for the full URL, then invokes either
 * onJsonResult or onErrorResult.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

public class GetPhoneGwUrlRequest extends RequestBase {

    // 回调函数
    private ResultCallback2 callback;

    public GetPhoneGwUrlRequest(ResultCallback2 callback) {
        super("/sms/get_phone_gw_urls");
        this.callback = callback;
    }

    @Override
    protected void onJsonResult(int code, JsonResponse response) {
        PhoneGwUrlResult result = new PhoneGwUrlResult();
        result.parseResponse(code, response);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onErrorResult(int code, String msg) {
        PhoneGwUrlResult result = new PhoneGwUrlResult();
        result.parseError(code, msg);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * The result is getUrl(), then "?", then the shared URL parameters, then the platform
     * parameters from buildParams. If buildParams throws, an empty string is returned instead of a
     * URL. The debug log shows only the part before the buildParams output.
     */
    @Override
    protected String getApiName() {
        StringBuilder step1 = new StringBuilder();
        step1.append("?");
        UrlBuilder.appendCommonParams(step1);

        String commParams = "";
        try {
            commParams = buildParams(ePlatform.Phone, "");
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return commParams;
        }

        Logger2.debug("YSDK.GetPhoneGwUrlRequest", step1.toString());
        return getUrl() + step1.append(commParams).toString();
    }

}
