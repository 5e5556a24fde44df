/*
 * Parses a QQ code login reply into token fields and converts them into a QQUserLoginRet.
 * parseResponse must run first: it sets retCode, errorCode and errorMsg from the outer code, then
 * copies the tokens from the nested data object. toLoginResult then stamps the creation and expiry
 * times in seconds.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

public class CloudGameQqLoginResponse extends BaseResponse {

    private String openId;


    private String accessToken;


    private String refreshToken;


    private String payToken;


    private long expiresIn;

    @Override
    public String toString() {
        return "CloudGameQQAuthLoginResponse{" +
                "openId='" + openId + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", payToken='" + payToken + '\'' +
                ", expires=" + expiresIn +
                '}';
    }

    public QQUserLoginRet toLoginResult(){
        QQUserLoginRet ret = new QQUserLoginRet();
        ret.ret = retCode;
        ret.flag = 0;
        ret.msg = retCode == 0 ? "qq code login succ!": "qq code login fail";
        // Times are in seconds since the epoch: with now = 1000 and expiresIn = 7200,
        // accessTokenExpire is 8200.
        long now = System.currentTimeMillis()/1000;
        ret.open_id = openId;
        ret.accessToken = accessToken;
        ret.create_timestamp = now;
        ret.payToken = payToken;
        ret.accessTokenExpire = now + expiresIn;
        // The pay token expiry is not read from the reply; a fixed 518400 seconds (60*60*24*6) is
        // added to now.
        ret.payTokenExpire = now + 60*60*24*6;// 6 days
        return ret;
    }

    @Override
    public void parseResponse(JsonResponse json) {
        if(json == null){
            retCode = 1002;
            errorCode = 103105;
            errorMsg = "qqCode login fail.result is empty";
            Logger2.error("YSDK_CG_LOGIN", "qqCodeLogin result is null");
            return;
        }
        int code = json.optInt("code");
        String msg = json.optString("errmsg");
        // A nonzero outer code is copied to errorCode while retCode becomes -1, and the token
        // fields stay null.
        if(code != 0){
            Logger2.error("YSDK_CG_LOGIN", "qq code login fail.code= " + code + " , msg= " + msg);
            retCode = -1;
            errorCode = code;
            errorMsg = "qq code login request fail.";
            return;
        }

        JSONObject result = json.optJSONObject("data");
        if(result == null){
            retCode = -1;
            errorCode = 103106;
            errorMsg = "qq code login data empty";
            return;
        }
        // Here retCode comes from the inner ret field. Missing keys become empty strings or 0
        // through optString and optLong.
        retCode = result.optInt("ret");
        errorMsg = result.optString("errmsg");
        openId = result.optString("openID");
        accessToken = result.optString("accessToken");
        refreshToken = result.optString("refreshToken");
        payToken = result.optString("payToken");
        expiresIn = result.optLong("expiresIn");
    }
}
