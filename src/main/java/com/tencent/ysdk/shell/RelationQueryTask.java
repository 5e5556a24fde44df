/*
 * Requests a QQ user's profile with the given open id and access token. Success and error both
 * reach the optional callback as a QQUserInfoResult, whose parsing also stores the profile.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Asks /relation/qq_userinfo for the QQ user's profile with the access token; the callback gets a
 * QQUserInfoResult on success and on error.
 */
public class RelationQueryTask extends RequestBase {
    private String openId = "";
    private String accessToken = "";
    private ResultCallback2 callback;

    public RelationQueryTask(String openId, String accessToken, ResultCallback2 callback) {
        super("/relation/qq_userinfo");
        this.openId = openId;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @Override
    protected void onJsonResult(int code, JsonResponse json) {
        // QQUserInfoResult does the parsing, so a ret 0 reply is also saved to the QQ user table
        // as a side effect.
        BaseResponse response = new QQUserInfoResult();
        response.parseJson(code, json);
        if (callback != null) {
            callback.onResult(response);
        }
    }

    @Override
    protected void onErrorResult(int code, String msg) {
        // The error is wrapped in the same result type, so callbacks can cast it without checking
        // which path produced it.
        BaseResponse response = new QQUserInfoResult();
        response.setError(code, msg);
        if (callback != null) {
            callback.onResult(response);
        }
    }

    /**
     * The URL is the endpoint, then ?atk= with the URL-encoded token, then the common QQ
     * parameters for the open id.
     */
    @Override
    protected String getApiName() {
        String params;
        try {
            params = buildParams(ePlatform.QQ, openId);
        } catch (Exception e) {
            // If the common parameters can't be built, the error is logged and an empty string is
            // returned in place of a URL.
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getUrl() + "?atk=" + UrlEncoder.urlEncodeSafe(accessToken) + params;
    }
}
