/*
 * Queries the certification endpoint and turns both success and failure replies into a
 * CertificationHandler, which goes to an optional callback, so callers handle a single result
 * type. getApiName builds the full request URL from the access token, the login type and the
 * common parameters for the given platform and app id.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class CertificationQuery extends RequestBase {
    private int loginType;
    private int platformId;
    private String appId;
    private String accessToken;

    private ResultCallback2 callback;

    public CertificationQuery(int loginType,int platformId,String appId,String accessToken, ResultCallback2 callback) {
        super("/hope/queryCertification");
        this.loginType = loginType;
        this.platformId = platformId;
        this.appId = appId;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @Override
    protected void onJsonResult(int code, JsonResponse jsonResponse) {
        CertificationHandler certificationHandler = new CertificationHandler();
        certificationHandler.initFromResponse(code, jsonResponse);

        if (callback != null) {
            callback.onResult(certificationHandler);
        }
    }

    @Override
    protected void onErrorResult(int code, String error) {
        CertificationHandler certificationHandler = new CertificationHandler();
        certificationHandler.initFromError(code, error);

        if (callback != null) {
            callback.onResult(certificationHandler);
        }
    }

    @Override
    protected String getApiName() {
        StringBuilder builder = new StringBuilder();
        // The query begins with the URL-encoded token and the login type, and the common
        // parameters are appended after them. For example, token abc and loginType 2 give
        // base?&atk=abc&loginType=2 followed by the common parameters.
        builder.append("&").append("atk").append("=").append(UrlEncoder.urlEncodeSafe(accessToken));
        builder.append("&").append("loginType").append("=").append(loginType);
        if (YsdkCore.getInstance().isDebugEnabled()) {
            Logger2.debug(builder.toString());
        }
        String params = "";
        try {
            params = buildParams(ePlatform.getEnum(platformId), appId);
        } catch (Exception ex) {
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return params;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(getUrl());
        sb.append("?");
        sb.append(builder.append(params).toString());

        return sb.toString();
    }
}
