/*
 * Builds the WX verify-login request to the /auth/wx_verify_login path, carrying the auth code,
 * tokens, registration channel and switch flags in its query string, and turns either a JSON reply
 * or an error into a WxLoginResult handed to the caller's callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class PhoneAuthLoginRequest extends RequestBase {

    private String accessToken = "";  //微信登录中的token
    private String refreshToken = ""; //微信登录中的刷新token
    private String authCode = "";
    private int checkAtkFlag = -1;
    private ResultCallback2 callback;
    private int loginType = -1;
    private String regChannel = "";

    private int visitorSwitch = -1;

    /**
     * isCheckAtk is sent verbatim as isCheckATK; the anti-addiction switch is read once here, so
     * later config changes do not affect this request.
     */
    public PhoneAuthLoginRequest(int loginType, String authCode, String atk, String rtk
            , String regChannel, int isCheckAtk, ResultCallback2 callback) {
        super("/auth/wx_verify_login");
        this.authCode = authCode;
        this.accessToken = atk;
        this.refreshToken = rtk;
        this.callback = callback;
        this.checkAtkFlag = isCheckAtk;
        this.regChannel = regChannel;
        mImeiEnabled = true;
        this.loginType = loginType;
        this.clientHopeSwitch = SwitchConfig.getBoolean("YSDK_ANTIADDICTION_SWITCH", false)? 1 : 0;

    }

    /**
     * Takes effect only if called before getApiName; otherwise visitor_switch is sent as -1.
     */
    public void setVisitorSwitch(int visitorSwitch) {
        this.visitorSwitch = visitorSwitch;
    }

    private int clientHopeSwitch;

    @Override
    protected void onJsonResult(int respCode, JsonResponse response) {
        // The success and error paths both wrap into WxLoginResult so the callback sees one result
        // type; with a null callback the result is discarded.
        WxLoginResult loginResp = new WxLoginResult();
        loginResp.setResult(respCode, response);
        if (callback != null) {
            callback.onResult(loginResp);
        }
    }

    @Override
    protected void onErrorResult(int errorCode, String errorMsg) {
        WxLoginResult loginResp = new WxLoginResult();
        loginResp.setResult(errorCode, errorMsg);
        if (callback != null) {
            callback.onResult(loginResp);
        }
    }

    @Override
    protected String getApiName() {
        // Returns the full URL, not just a name: getUrl() plus a query starting with ? that is
        // built here, followed by the shared parameters from buildParams for WX with the auth
        // code.
        YsdkCore ysdk = YsdkCore.getInstance();
        StringBuilder params = new StringBuilder();
        params.append("?").append("channel").append("=").append(UrlEncoder.encode(ysdk.getHostUrl()));
        params.append("&").append("atk").append("=").append(UrlEncoder.encode(accessToken));
        params.append("&").append("offerid").append("=").append(UrlEncoder.encode(YsdkCore.getInstance().getOfferId()));
        params.append("&").append("rtk").append("=").append(UrlEncoder.encode(refreshToken));
        params.append("&").append("regChannel").append("=").append(UrlEncoder.encode(regChannel));
        params.append("&").append("isCheckATK").append("=").append(checkAtkFlag);
        params.append("&").append("loginType").append("=").append(loginType);
        String wxPlatform = PlatformIdUtil.getPlatformKey(ePlatform.WX);
        Logger2.debug("final platform:" + wxPlatform);
        params.append("&").append("platform").append("=").append(UrlEncoder.encode(wxPlatform));
        params.append("&").append("client_hope_switch").append("=").append(UrlEncoder.encode(String.valueOf(clientHopeSwitch)));
        params.append("&").append("visitor_switch").append("=").append(UrlEncoder.encode(String.valueOf(visitorSwitch)));
        String queryParams = "";
        try {
            queryParams = buildParams(ePlatform.WX, authCode);

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger2.warn("YSDK_DOCTOR", "获取URL通用参数异常");
            // An empty string is returned if the shared parameters cannot be built, so no partial
            // URL is produced.
            return "";
        }

        // The buildParams output is appended right after visitor_switch, with no separator added
        // here.
        String url = getUrl() + params.append(queryParams).toString();
        return url;
    }
}
