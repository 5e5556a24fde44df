/*
 * Parses a QQ user check reply into a first-login flag, registration channel, pf, pfKey, nickname
 * and two optional nested JSON objects. handleResponse parses the base fields first, reads these
 * fields only when ret is 0 or flag is 1200, and otherwise only logs.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YsdkCore;

import org.json.JSONObject;

public class QQUserCheckResponse extends BaseResponse {

    public int firstLogin;
    public String regChannel = "";
    public String platform = "";
    public String pfKey = "";
    public String nickName = "";
    public JSONObject judgeLoginJson;
    public JSONObject visitorLoginJson;

    private void parseFields(JsonResponse jo) {
        try {
            // Fields are read one after another inside one try, so a throw stops parsing at that
            // point, keeping earlier values and leaving later fields at their defaults.
            firstLogin = jo.getInt("first");
            regChannel = jo.getString("regChannel");
            pfKey = jo.getString("pfKey");
            platform = jo.getString("pf");
            nickName = jo.getString("nick_name");
            if (jo.has("judgeLoginData")) {
                String judgeLoginData = jo.getString("judgeLoginData");
                // An empty string or the literal text "null", in any case, leaves judgeLoginJson
                // null; visitorLoginData below follows the same rule but is read with optString.
                if (!(TextUtils.isEmpty(judgeLoginData) || "null".equalsIgnoreCase(judgeLoginData))) {
                    judgeLoginJson = new JSONObject(judgeLoginData);
                }
            }
            if (jo.has("visitorLoginData")) {
                String visitorLoginData = jo.optString("visitorLoginData");
                if (!(TextUtils.isEmpty(visitorLoginData) || "null".equalsIgnoreCase(visitorLoginData))) {
                    visitorLoginJson = new JSONObject(visitorLoginData);
                }
            }
            if (YsdkCore.getInstance().isDebugEnabled()) {
                Logger2.debug("YSDK_RSP", "parseQQUserCheckSuccRespones: " + jo.toString());
            }

        } catch (Throwable e) {
            Logger2.errorNoTag("QQUserCheckResponse parse json error");
        }
    }

    @Override
    public void handleResponse(JsonResponse jsonResp) {
        // ret and flag are read right after this call, so parseBase must run first.
        super.parseBase(jsonResp);

        if (ret == 0) {
            parseFields(jsonResp);
        } else {
            String msg;
            if (1200 == flag) {
                // flag 1200 still parses the fields despite a non-zero ret, and it logs a fixed
                // message instead of the whole JSON.
                parseFields(jsonResp);
                msg = "User_NotRegisterRealName";
            } else {
                msg = jsonResp.toString();
            }
            Logger2.info("YSDK_USER_QQ", msg);
        }
    }

    @Override
    public String toString() {
        // Example: firstLogin 1 and platform "x" append "&first=1&regChannel=...&pf=x..." after
        // the base string.
        String field = "&first=" + firstLogin;
        field += "&regChannel=" + regChannel;
        field += "&pf=" + platform;
        field += "&pfKey=" + pfKey;
        field += "&nick_name=" + nickName;
        return super.toString() + field;
    }

}
