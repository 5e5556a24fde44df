/*
 * Sends a code to the "/auth/wx_verify_code" endpoint for the WX platform. A JSON reply and an
 * error both become a WxLoginResult, which is passed to the callback when one is set. The
 * constructor captures the code, the login type and the anti-addiction switch, and getApiName
 * later assembles them into the request URL.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class WxVerifyCodeRequest extends RequestBase {
    private String code = "";
    private ResultCallback2 listener;
    private int loginType = -1;

    public WxVerifyCodeRequest(String passId, String code
            , int loginType
            , ResultCallback2 listener) {
        super("/auth/wx_verify_code");
        this.code = code;
        this.listener = listener;
        mImeiEnabled = true;
        this.loginType = loginType;
        // The switch is read once, when the request is built, and sent as 1 or 0, so a later
        // change to the setting does not affect this request.
        client_hope_switch = SwitchConfig.getBoolean("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    }

    private int client_hope_switch;

    @Override
    protected void onJsonResult(final int isRetSucc, JsonResponse resp) {
        BaseResponse response = new WxLoginResult();
        response.onJsonResult(isRetSucc, resp);
        if (listener != null) {
            listener.onResult(response);
        }
    }

    @Override
    protected void onErrorResult(int isRetSucc, String errMsg) {
        BaseResponse response = new WxLoginResult();
        response.onErrorResult(isRetSucc, errMsg);
        if (listener != null) {
            listener.onResult(response);
        }
    }

    @Override
    protected String getApiName() {
        YsdkCore core = YsdkCore.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("?").append("channel").append("=").append(core.getHostUrl());
        sb.append("&").append("code").append("=").append(code);
        sb.append("&").append("offerid").append("=").append(YsdkCore.getInstance().getOfferId());
        sb.append("&").append("loginType").append("=").append(loginType);
        String platform = PlatformIdUtil.getPlatformKey(ePlatform.WX);
        Logger2.log("final platform:" + platform);
        sb.append("&").append("platform").append("=").append(UrlEncoder.urlEncodeSafe(platform));
        sb.append("&").append("client_hope_switch").append("=").append(UrlEncoder.urlEncodeSafe(String.valueOf(client_hope_switch)));
        Logger2.log(sb.toString());
        String param;
        try {
            param = buildParams(ePlatform.WX, "");
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("YSDK_DOCTOR", "\u83b7\u53d6URL\u901a\u7528\u53c2\u6570\u5f02\u5e38");
            return "";
        }
        return getUrl() + sb.append(param).toString();
    }

}
