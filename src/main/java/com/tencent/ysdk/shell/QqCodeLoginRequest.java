/*
 * Builds a signed JSON POST for the QQCodeLogin command: the constructor prepares the body and an
 * HMAC-SHA256 digest over a newline-joined message, onConnected sends the signed values as
 * headers, and both reply paths reach the callback as a CloudGameQqLoginResponse.
 */
package com.tencent.ysdk.shell;

import android.util.Base64;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class QqCodeLoginRequest extends RequestBase {

    private AccountInfo   loginInfo;
    private ResultCallback2 callback;
    private String authDigest;
    /**
     * Unix seconds taken once at construction, e.g. 1700000000123 ms gives "1700000000"; the same
     * string is signed and sent in Auth-Request-Time, so the two always agree.
     */
    private String requestTime = String.valueOf(System.currentTimeMillis() / 1000);

    public QqCodeLoginRequest(AccountInfo loginInfo, ResultCallback2 callback) {
        super("");

        this.loginInfo = loginInfo;

        JSONObject param = new JSONObject();
        // If building the JSON fails, whatever was put so far is still sent and signed.
        try {
            param.put("appID", YsdkCore.getInstance().getQqAppId());
            param.put("loginCode", loginInfo.getLoginCode());
        }catch (Exception e){
            Logger2.warn("YSDK_CG_LOGIN", "create qq authCode login params fail."+e.getMessage());
        }
        String bodyJson = param.toString();
        mBody = StringUtils.toBytes(bodyJson);
        // The signed message lists method, path, content type, secret id, time and body, one per
        // line; the header values in onConnected repeat these same strings.
        String message = StringUtils.join("\n", new String[]{
                "POST",
                "/cmd/QQCodeLogin",
                "json",
                "ysdk",
                requestTime,
                bodyJson
        });

        byte[] secretKey = StringUtils.toBytes("YOUR_AUTH_SECRET");
        // HMAC-SHA256 over the message; Base64.NO_WRAP keeps the encoded header value on a single
        // line.
        byte[] digest = CipherUtils.hmacSha256(StringUtils.toBytes(message), secretKey);
        authDigest = Base64.encodeToString(digest, Base64.NO_WRAP);

        this.callback = callback;
    }

    @Override
    protected void onJsonResult(int respCode, JsonResponse response) {
        CloudGameQqLoginResponse responseWrapper = new CloudGameQqLoginResponse();
        responseWrapper.setResult(respCode, response);
        if (callback != null) {
            callback.onResult(responseWrapper);
        }
    }

    @Override
    protected void onErrorResult(int errorCode, String errorMsg) {
        CloudGameQqLoginResponse responseWrapper = new CloudGameQqLoginResponse();
        responseWrapper.setResult(errorCode, errorMsg);

        if (callback != null) {
            callback.onResult(responseWrapper);
        }
    }

    @Override
    public void onConnected(HttpURLConnection connection) {
        super.onConnected(connection);

        // The values here mirror the fields of the signed message, so edit both together.
        connection.setRequestProperty("Content-Type", "json");
        connection.setRequestProperty("Auth-Secret-ID", "ysdk");
        connection.setRequestProperty("Auth-Secret-Digest", authDigest);
        connection.setRequestProperty("Auth-Request-Time",  String.valueOf(requestTime));
    }

    @Override
    protected String getApiName() {
        String queryParams = "";
        try {
            queryParams = buildParams(loginInfo.getPlatform(), loginInfo.getToken());

        } catch (Exception ex) {
            // On failure the query part stays empty and the bare command URL is still returned.
            Logger2.warn("YSDK_CG_LOGIN", "build qqCodeLogin url fail." + ex.getMessage());
        }

        String url = UrlBuilder2.buildCmdUrl("QQCodeLogin") + queryParams;
        return url;
    }
}
