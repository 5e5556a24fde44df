/*
 * Builds and handles the QQ verify-login request to the /auth/qq_verify_login path. The
 * constructor stores the QQ login result, login type and callback, and reads the anti-addiction
 * switch. setVisitorSwitch may change the visitor flag before getApiName assembles the full URL
 * from core settings, tokens, switches and common parameters. Both JSON and error responses become
 * a QQUserCheckResponse handed to the same callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class QqVerifyLoginRequest extends RequestBase {
    public QqVerifyLoginRequest(int loginType, QQUserLoginRet QQloginParams, ResultCallback2 callback) {
        super("/auth/" + "qq_verify_login");
        this.loginParams = QQloginParams;
        this.callback = callback;
        mImeiEnabled = true;
        this.loginType = loginType;
        // The anti-addiction config, defaulting to false, becomes 1 or 0 for the
        // client_hope_switch query parameter.
        clientHopeSwitch = SwitchConfig.getBoolean("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    }

    public void setVisitorSwitch(int visitorSwitch) {
        this.visitorSwitch = visitorSwitch;
    }

    private int loginType = -1;
    private int clientHopeSwitch;
    /**
     * Sent as -1 unless setVisitorSwitch is called before getApiName builds the URL.
     */
    private int visitorSwitch = -1;
    private QQUserLoginRet loginParams;
    private ResultCallback2 callback;

    @Override
    protected String getApiName() {
        YsdkCore ysdkCore = YsdkCore.getInstance();
        StringBuilder encodedParams = new StringBuilder();
        encodedParams.append("?").append("channel").append("=")
                .append(UrlEncoder.urlEncodeSafe(ysdkCore.getHostUrl()));
        encodedParams.append("&").append("offerid").append("=")
                .append(UrlEncoder.urlEncodeSafe(ysdkCore.getOfferId()));
        encodedParams.append("&").append("atk").append("=")
                .append(UrlEncoder.urlEncodeSafe(loginParams.accessToken));
        encodedParams.append("&").append("ptk").append("=")
                .append(UrlEncoder.urlEncodeSafe(loginParams.payToken));
        encodedParams.append("&").append("regChannel").append("=")
                .append(UrlEncoder.urlEncodeSafe(loginParams.getRegChannel()));
        // Both token checks are requested with the fixed value 1.
        encodedParams.append("&").append("isCheckATK").append("=").append("1");
        encodedParams.append("&").append("isCheckPTK").append("=").append("1");
        // loginType is appended raw without encoding, since it is an int; it defaults to -1 only
        // until the constructor sets it.
        encodedParams.append("&").append("loginType").append("=").append(loginType);
        String platform = PlatformIdUtil.getPlatformKey(ePlatform.QQ);
        Logger2.debug("final platform:" + platform);
        encodedParams.append("&").append("platform").append("=")
                .append(UrlEncoder.urlEncodeSafe(platform));
        encodedParams.append("&").append("client_hope_switch").append("=")
                .append(UrlEncoder.urlEncodeSafe(String.valueOf(clientHopeSwitch)));
        encodedParams.append("&").append("visitor_switch").append("=")
                .append(UrlEncoder.urlEncodeSafe(String.valueOf(visitorSwitch)));
        // If building the common parameters throws, an empty string is returned instead of a URL,
        // after the error is logged.
        String encodedCommonParams = "";
        try {
            encodedCommonParams = buildParams(ePlatform.QQ, loginParams.open_id);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        Logger2.debug(encodedParams.toString());
        // The string from buildParams is appended directly after visitor_switch, with no separator
        // added here.
        return getUrl() + encodedParams.append(encodedCommonParams).toString();
    }

    @Override
    protected void onJsonResult(int statusCode, JsonResponse rsp) {
        BaseResponse ret = new QQUserCheckResponse();
        ret.parseJson(statusCode, rsp);
        // The callback is read into a local once, so the null check and the call use the same
        // reference.
        ResultCallback2 tmpCallback = callback;
        if (tmpCallback != null) {
            tmpCallback.onResult(ret);
        }
    }

    @Override
    protected void onErrorResult(int errorCode, String msg) {
        // Errors reach the same callback as successes, so the caller must tell them apart through
        // the parsed response.
        BaseResponse ret = new QQUserCheckResponse();
        ret.parseError(errorCode, msg);
        ResultCallback2 tmpCallback = callback;
        if (tmpCallback != null) {
            tmpCallback.onResult(ret);
        }
    }
}
