/*
 * Sends a request to the /auth/wx_scan_code_login path carrying an app id, scope and nonce in its
 * query string. The reply is parsed into a WxScanLoginResponse, or an error response built from
 * ret and msg, and handed to the optional callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

import java.net.URLEncoder;

public class WxScanCodeLoginRequest extends RequestBase {
    private ResultCallback2 callback;
    String appId;
    String scope;
    String nonceStr;

    public WxScanCodeLoginRequest(String accessToken, String appId, String scope
            , String nonceStr, String cgi, ResultCallback2 callback) {
        super("/auth/wx_scan_code_login");
        this.appId = appId;
        this.scope = scope;
        this.nonceStr = nonceStr;
        this.callback = callback;
        this.mImeiEnabled = true;
    }

    @Override
    protected void onJsonResult(int statusCode, JsonResponse json) {
        WxScanLoginResponse response = new WxScanLoginResponse();
        response.parseJson(statusCode, json);
        // A null callback means the parsed result is dropped.
        if (this.callback != null) {
            this.callback.onResult(response);
        }

    }

    @Override
    protected void onErrorResult(int ret, String msg) {
        WxScanLoginResponse errResponse = new WxScanLoginResponse();
        errResponse.setError(ret, msg);
        if (this.callback != null) {
            this.callback.onResult(errResponse);
        }

    }

    @Override
    protected String getApiName() {
        // Builds getUrl() plus "?openappid=..&scope=..&noncestr=.." and then the common WX
        // parameters. Only scope is URL-encoded, e.g. "a b" becomes "a+b". Any exception returns
        // an empty string.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("?").append("openappid").append("=").append(this.appId);
            sb.append("&").append("scope").append("=").append(URLEncoder.encode(this.scope, "UTF-8"));
            sb.append("&").append("noncestr").append("=").append(this.nonceStr);
            Logger2.debug(sb.toString());
            String commonParam = this.buildParams(ePlatform.WX, "");
            return this.getUrl() + sb.append(commonParam).toString();
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
    }
}
