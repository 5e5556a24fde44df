package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * The one-click phone login's queries to /sms/phone_auth, told apart by their type: 1 asks for the
 * masked phone number of a carrier token, 2 for the oauth result of a masked-phone token. The
 * callback gets the parsed response, or an empty one on failure.
 */
public abstract class BaseRequest extends RequestBase {
    protected final String token;
    protected final String traceId;
    /**
     * May be null; the result is then dropped.
     */
    private final ResultCallback2 callback;

    protected BaseRequest(String token, String traceId, ResultCallback2 callback) {
        super("/sms/phone_auth");
        this.token = token;
        this.traceId = traceId;
        this.callback = callback;
    }

    protected abstract BaseResponse buildResult(int code, JsonResponse json);

    protected abstract BaseResponse createEmptyResult();

    protected abstract int getRequestType();

    @Override
    protected void onJsonResult(int code, JsonResponse json) {
        BaseResponse response = buildResult(code, json);
        if (callback != null) {
            callback.onResult(response);
        }
    }

    @Override
    protected void onErrorResult(int code, String msg) {
        // A failure reaches the same callback as a success, as an empty response carrying the
        // error code and message.
        BaseResponse response = createEmptyResult();
        response.setError(code, msg);
        if (callback != null) {
            callback.onResult(response);
        }
    }

    @Override
    protected String getApiName() {
        StringBuilder sb = new StringBuilder("?");
        sb.append("type=").append(getRequestType());
        // Both values are URL-encoded. The trace id is sent as "requestId".
        sb.append("&token=").append(UrlEncoder.urlEncodeSafe(token));
        sb.append("&requestId=").append(UrlEncoder.urlEncodeSafe(traceId));
        UrlBuilder.appendCommonParams(sb);
        String params;
        try {
            // Common params for the Phone platform with no open id.
            params = buildParams(ePlatform.Phone, "");
        } catch (Exception e) {
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            // Building the common params failed: the error is logged and the name is "".
            return "";
        }
        // Full form: base URL, then "?type=…&token=…&requestId=…", the UrlBuilder params, then the
        // common params.
        return getUrl() + sb.append(params);
    }
}
