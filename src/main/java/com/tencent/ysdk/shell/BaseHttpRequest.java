/*
 * A request whose path comes from buildUrl plus the params map. The JSON reply goes through
 * parseResponse and then onResponse; a failure goes to onError with its code and message.
 * Subclasses fill params before the request is sent.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * A server request that builds its own URL (buildUrl, with its params added to the query) and
 * parses its reply into a response (parseResponse, then onResponse; onError on failure).
 */
public abstract class BaseHttpRequest extends RequestBase {
    protected HashMap<String, String> params = new HashMap<>();

    protected BaseHttpRequest(String path) {
        super(path);
    }

    protected abstract void onError(int ret, String msg);

    protected abstract void onResponse(BaseResponse response);

    protected abstract BaseResponse parseResponse(int code, JsonResponse json);

    protected abstract String buildUrl();

    protected abstract BaseResponse newResponseInstance();

    protected String getRequestUrl() {
        return getUrl();
    }

    protected String getCommonParams(com.tencent.ysdk.framework.common.ePlatform platform, String openId, Map extras) {
        return buildRequestParams(platform, openId, extras);
    }

    @Override
    protected void onJsonResult(int code, JsonResponse json) {
        // The response passed on is whatever parseResponse returns, including null.
        onResponse(parseResponse(code, json));
    }

    @Override
    protected void onErrorResult(int code, String msg) {
        onError(code, msg);
    }

    @Override
    protected String getApiName() {
        // Each entry is added as "&key=value", so buildUrl must already contain a '?'. Only the
        // values go through urlEncodeSafe. HashMap gives the params no fixed order.
        StringBuilder url = new StringBuilder(buildUrl());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url.append("&").append(entry.getKey()).append("=").append(UrlEncoder.urlEncodeSafe(entry.getValue()));
        }
        return url.toString();
    }
}
