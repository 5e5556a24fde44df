/*
 * Parses the server reply to a phone login or token check into a PhoneUserLoginRet, which callers
 * read through getLoginRet. onJsonResponse first reads the common ret, flag and msg. It then
 * either parses the tokens, open id, pf data and two optional nested JSON objects, or builds a
 * failure result. buildLoginRet turns the token fields into an access-token entry and a
 * refresh-token entry with absolute expiry times in seconds.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.module.user.UserToken;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginResponse extends BaseResponse {
    private String accessToken = "";
    private int accessTokenExpiresIn;
    private JSONObject judgeLoginData;
    private int loginType;
    private PhoneUserLoginRet loginRet;
    private String openId = "";
    private String pf = "";
    private String pfKey = "";
    private int platformCode;
    private int refreshExpiresIn = 0;
    private String refreshToken = "";
    private String requestToken;
    private JSONObject visitorLoginData;

    /**
     * This login type is copied into every successful result built from the response.
     */
    public PhoneLoginResponse(int loginType2) {
        this.loginType = loginType2;
    }

    /**
     * Must run after parseCommon and the field parsing, because it copies ret, flag and msg from
     * the base response along with the parsed tokens.
     */
    private void buildLoginRet() {
        this.loginRet = new PhoneUserLoginRet();
        this.loginRet.setLoginType(this.loginType);
        this.loginRet.ret = this.ret;
        this.loginRet.flag = this.flag;
        this.loginRet.open_id = this.openId;
        this.loginRet.msg = this.msg;
        this.loginRet.pf = this.pf;
        this.loginRet.pf_key = this.pfKey;
        UserToken token = new UserToken();
        token.type = 7;
        token.value = this.accessToken;
        long currTimeSec = System.currentTimeMillis() / 1000;
        // A lifetime of zero or less falls back to 7200 seconds. For example, with the time now at
        // 1000 and an atk lifetime of 0, the expiration is 8200.
        if (this.accessTokenExpiresIn > 0) {
            token.expiration = currTimeSec + ((long) this.accessTokenExpiresIn);
        } else {
            token.expiration = 7200 + currTimeSec;
        }
        this.loginRet.token.add(token);
        UserToken refreshToken2 = new UserToken();
        refreshToken2.type = 8;
        refreshToken2.value = this.refreshToken;
        // A refresh lifetime of exactly 0 falls back to 2592000 seconds (30 days); any other
        // value, even a negative one, is added as it is.
        refreshToken2.expiration = currTimeSec + (this.refreshExpiresIn != 0 ? (long) this.refreshExpiresIn : 2592000L);
        this.loginRet.token.add(refreshToken2);
        this.loginRet.token.add(refreshToken2);
    }

    /**
     * Missing keys read as empty strings or 0. Only the nested objects can throw, when their text
     * is present but is not valid JSON, and in that case buildLoginRet is skipped.
     */
    private void parseLoginJson(JsonResponse body) throws JSONException {
        this.accessToken = body.optString("atk");
        this.refreshToken = body.optString("rtk");
        this.openId = body.optString("openid");
        body.optInt("first");
        this.refreshExpiresIn = body.optInt("rtk_expire");
        body.optString("regChannel");
        String judgeLoginDataStr = body.optString("judgeLoginData");
        String visitorLoginDataStr = body.optString("visitorLoginData");
        this.pfKey = body.optString("pfKey");
        this.pf = body.optString("pf");
        if (!TextUtils.isEmpty(judgeLoginDataStr)) {
            this.judgeLoginData = new JSONObject(judgeLoginDataStr);
        }
        if (!TextUtils.isEmpty(visitorLoginDataStr)) {
            this.visitorLoginData = new JSONObject(visitorLoginDataStr);
        }
        buildLoginRet();
    }

    /**
     * A parse failure is only logged, so loginRet can stay null; getLoginRet then returns an empty
     * result.
     */
    private void parseLoginResponse(JsonResponse body) {
        try {
            parseLoginJson(body);
        } catch (Exception e) {
            Logger2.debug("YSDK_CG_LOGIN", "parseLoginResponse fail " + e.getMessage());
        }
    }

    public void setPlatformCode(int platformCode2) {
        this.platformCode = platformCode2;
    }

    public void setRequestToken(String requestToken2) {
        this.requestToken = requestToken2;
    }

    public JSONObject getJudgeLoginData() {
        return this.judgeLoginData;
    }

    @Override
    public void onJsonResponse(JsonResponse body) {
        super.parseCommon(body);
        if (this.ret != 0) {
            // Flag 1200 is parsed like a success even though ret is non-zero, and the base ret and
            // flag are copied into the result as they are.
            if (this.flag == 1200) {
                parseLoginResponse(body);
                return;
            }
            // Any other failure keeps the server flag but gets ret 104008 and no tokens.
            this.loginRet = new PhoneUserLoginRet();
            this.loginRet.ret = 104008;
            this.loginRet.flag = this.flag;
            this.loginRet.msg = "phone verify login fail";
            return;
        }
        parseLoginResponse(body);
    }

    /**
     * Never returns null, even when parsing failed or never ran.
     */
    public PhoneUserLoginRet getLoginRet() {
        if (this.loginRet != null) {
            return this.loginRet;
        }
        return new PhoneUserLoginRet();
    }

    public String getRequestToken() {
        return this.requestToken;
    }

    public int getPlatformCode() {
        return this.platformCode;
    }

    public JSONObject getVisitorLoginData() {
        return this.visitorLoginData;
    }
}
