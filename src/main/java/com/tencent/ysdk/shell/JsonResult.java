package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * A reply whose payload sits in one object named by the subclass (getDataType): the base fields,
 * then the token, operator and auth code of that object, then what the subclass reads from it.
 */
public abstract class JsonResult extends BaseResponse {
    private String token = "";
    private String operator = "";
    private String authCode = "";

    protected abstract String getDataType();

    protected abstract void fillFromJson(JSONObject json);

    @Override
    public void handleResponse(JsonResponse json) {
        parseBase(json);
        JSONObject data = json.optJSONObject(getDataType());
        // A nonzero ret or a missing data object leaves token, operator and auth code empty and
        // skips fillFromJson.
        if (ret != 0 || data == null) {
            return;
        }
        token = data.optString("token");
        operator = data.optString("operator");
        authCode = data.optString("authCode");
        fillFromJson(data);
    }

    public String getToken() {
        return token;
    }

    public String getOperator() {
        return operator;
    }

    public String getAuthCode() {
        return authCode;
    }
}
