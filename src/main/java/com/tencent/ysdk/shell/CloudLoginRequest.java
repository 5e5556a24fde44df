/*
 * Builds a signed POST to the CloudCheckLoginV2 command for a cloud-game login and passes the
 * reply to the caller's callback as a FreeLoginResponse. The constructor merges host, device and
 * SDK fields into the account's login JSON and sends that text as the body. It also computes an
 * HMAC-SHA256 digest over the method, path, content type, secret id, request time and body.
 * onConnected sends that digest and the same request time as headers, so both must come from one
 * constructor run.
 */
package com.tencent.ysdk.shell;

import android.util.Base64;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudLoginRequest extends RequestBase {
    private String authSecretDigest;
    private String cp;
    private ResultCallback2 listener;
    private String openId;
    private String requestTime;

    public CloudLoginRequest(AccountInfo accountInfo, ResultCallback2 listener) {
        super("");
        if (accountInfo != null) {
            try {
                Logger2.debug("YSDK_CG_LOGIN", "cgInfo= " + accountInfo.toString());
                // The time is in seconds since the epoch, as text. The same string is signed below
                // and sent in Auth-Request-Time, so the two always match.
                this.requestTime = String.valueOf(System.currentTimeMillis() / 1000);
                // Starts from the account's own login JSON and adds fields on top of it; a put
                // with a key that is already present replaces the old value.
                JSONObject jobj = new JSONObject(accountInfo.getLoginInfo());
                jobj.put("hostAppid", accountInfo.getHostAppId());
                this.openId = accountInfo.getHostUserId();
                jobj.put("hostUserID", this.openId);
                jobj.put("imei", DisplayUtils.getImei());
                jobj.put("channel", YSDKApi.getChannelId());
                jobj.put("regchannel", YSDKApi.getRegisterChannelId());
                jobj.put("platform", "yybcloudgame");
                jobj.put("version", YSDKApi.getVersion());
                jobj.put("openappid", YsdkCore.getInstance().getQqAppId());
                jobj.put("offerid", accountInfo.getOfferId());
                jobj.put("loginMode", accountInfo.getLoginMode());
                jobj.put("cloudPayToken", accountInfo.getCloudPayToken());
                this.cp = jobj.toString();
            } catch (JSONException e2) {
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.ret = -1;
                errorInfo.flag = 103101;
                errorInfo.msg = "request exception:" + e2.toString() + ", loginInfo:" + accountInfo.getLoginInfo();
                FreeLoginUserModule.reportFreeLoginEvent(errorInfo, System.currentTimeMillis() / 1000);
                this.cp = accountInfo.getLoginInfo();
                Logger2.debugException("sandbox", e2);
            }
        } else {
            // With no account, the payload is empty, and requestTime and openId stay null.
            this.cp = "";
        }
        Logger2.debug("YSDK_FREE_LOGIN", "CloudGameFreeloginRequest>>" + this.cp);
        Logger2.debug("YSDK_CG_LOGIN", "CloudGameFreeloginRequest>>" + this.cp);
        this.mBody = StringUtils.toBytes(this.cp);
        // Signature over the request line, sent as Auth-Secret-Digest
        String[] urlParams = {"POST", "/cmd/CloudCheckLoginV2", "json", "ysdk", this.requestTime, this.cp};
        // The six parts are joined with newlines in this fixed order; changing any part or the
        // order changes the digest.
        String urlStr = StringUtils.join("\n", urlParams);
        // Base64.NO_WRAP keeps the encoded digest on one line, with no trailing newline.
        this.authSecretDigest = Base64.encodeToString(CipherUtils.hmacSha256(StringUtils.toBytes(urlStr), StringUtils.toBytes("YOUR_CLOUD_GAME_SECRET")), Base64.NO_WRAP);
        // The listener may be null; the result handlers check for it before calling.
        this.listener = listener;
    }

    /**
     * Both success and error replies are parsed into a FreeLoginResponse, so the listener always
     * receives one type; without a listener the parsed response is dropped.
     */
    @Override
    protected void onJsonResult(int responseCode, JsonResponse body) {
        BaseResponse response = new FreeLoginResponse();
        response.parse(responseCode, body);
        if (this.listener != null) {
            this.listener.onResponse(response);
        }
    }

    @Override
    protected void onErrorResult(int responseCode, String body) {
        BaseResponse response = new FreeLoginResponse();
        response.parseError(responseCode, body);
        if (this.listener != null) {
            this.listener.onResponse(response);
        }
    }

    /**
     * Auth-Secret-ID repeats the "ysdk" id that was part of the signed text, and the digest and
     * time are the values fixed in the constructor.
     */
    @Override
    public void onConnected(HttpURLConnection conn) {
        super.onConnected(conn);
        conn.setRequestProperty("Content-Type", "json");
        conn.setRequestProperty("Auth-Secret-ID", "ysdk");
        conn.setRequestProperty("Auth-Secret-Digest", this.authSecretDigest);
        conn.setRequestProperty("Auth-Request-Time", String.valueOf(this.requestTime));
    }

    /**
     * If building the query parameters throws, the exception is swallowed and only the bare
     * command URL is returned.
     */
    @Override
    protected String getApiName() {
        String urlParams = "";
        try {
            urlParams = buildParams(ePlatform.QQ, this.openId);
        } catch (Exception e2) {
        }
        return UrlBuilder2.buildCmdUrl("CloudCheckLoginV2") + urlParams;
    }
}
