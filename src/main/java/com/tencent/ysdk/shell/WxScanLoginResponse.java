/*
 * Response for a scan login. After the base fields are parsed, appid, openappid, scope, noncestr,
 * timestamp and signature are read from the same JSON object. They are filled when ret is 0, and
 * also when flag is 1200, which is logged as a real-name warning. Any other result leaves them
 * null and logs the whole response.
 */
package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

public class WxScanLoginResponse extends BaseResponse {


    public String appId;
    public String openAppId;
    public String scope;
    public String nonceStr;
    /** 时间戳 */
    public String timestamp;
    /** 签名 */
    public String signature;


    /**
     * getString throws on a missing key, so fields after the first missing one stay unset; the
     * whole JSON is then logged.
     */
    private void parseScanLoginResponse(JSONObject jsonObject) {
        Logger2.debug("YSDK_USER_WX", "parseWXScanLoginResponse");
        try {
            this.appId = jsonObject.getString("appid");
            this.openAppId = jsonObject.getString("openappid");
            this.scope = jsonObject.getString("scope");
            this.nonceStr = jsonObject.getString("noncestr");
            this.timestamp = jsonObject.getString("timestamp");
            this.signature = jsonObject.getString("signature");
        } catch (JSONException e) {
            Logger2.error("YSDK_USER_WX", "JSONException : " + jsonObject.toString());
            e.printStackTrace();
        }
    }


    @Override
    public void handleResponse(JsonResponse jsonResponse) {
        // ret and flag come from the base parse, and the branches below depend on them.
        super.parseBaseInfo(jsonResponse);
        if (this.ret == 0) {
            // Assumes the JsonResponse is a JSONObject.
            parseScanLoginResponse((JSONObject) jsonResponse);
        } else if(1200 == flag){
            // flag 1200 still fills the fields, so callers get the signing data along with the
            // warning.
            parseScanLoginResponse((JSONObject) jsonResponse);
            Logger2.warn("YSDK_USER_WX", "User_NotRegisterRealName");
        } else {
            Logger2.warn("YSDK_USER_WX", jsonResponse.toString());

        }
    }

    @Override
    public String toString() {
        return "WXUserScanForloginResponse{" +
                "appid='" + appId + '\'' +
                ", openappid='" + openAppId + '\'' +
                ", scope='" + scope + '\'' +
                ", noncestr='" + nonceStr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
