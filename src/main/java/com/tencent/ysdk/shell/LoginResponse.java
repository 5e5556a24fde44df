/*
 * Parses the guest login reply on top of the base fields. A nonzero ret logs the whole reply and
 * leaves every field at its default. On ret 0 it reads the identity fields and parses the two
 * anti-addiction payloads, which arrive as JSON text inside string fields.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * Reply of /auth/guest_verify_login: the guest's open id, pf, pf key, reg channel, first-login
 * type, the game's extra data and the anti-addiction data the login rules check.
 */
public class LoginResponse extends BaseResponse {
    public String openId = "";
    public String extraData = "";
    public String pf = "";
    public String pfKey = "";
    public String regChannel = "";
    public int userType;
    private JSONObject antiAddictData;
    private JSONObject antiAddictExtra;

    @Override
    public void handleResponse(JsonResponse json) {
        parseBase(json);
        if (ret != 0) {
            Logger2.info("YSDK_LOGIN_GUEST", json.toString());
            return;
        }
        openId = json.optString("openid");
        extraData = json.optString("extraData");
        pf = json.optString("pf");
        pfKey = json.optString("pfKey");
        regChannel = json.optString("regChannel");
        // userType comes from the "first" key and is 0 when that key is absent.
        userType = json.optInt("first");
        antiAddictData = parseObject(json.optString("judgeLoginData"));
        antiAddictExtra = parseObject(json.optString("visitorLoginData"));
    }

    /**
     * Turns a string field holding JSON into an object. Empty text, the word "null" in any case
     * (which optString gives for a JSON null), and text that is not a JSON object all give null;
     * for example "NULL" and "[1]" both return null.
     */
    private static JSONObject parseObject(String value) {
        if (StringUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (Exception e) {
            Logger2.errorNoTag("LoginResponse parse json error");
            return null;
        }
    }

    public JSONObject getAntiAddictData() {
        return antiAddictData;
    }

    public JSONObject getAntiAddictExtra() {
        return antiAddictExtra;
    }
}
