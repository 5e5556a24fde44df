/*
 * Turns a JSON debug string into guid, openid, deviceId and extraData values. Empty input or the
 * literal "none" returns one shared instance whose fields are all empty strings. Malformed JSON is
 * logged, and a new instance with empty fields is returned.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import org.json.JSONObject;

public class CgDebugInfo {

    /**
     * Shared by all callers for empty input; with no setters, its empty values cannot change.
     */
    private static final CgDebugInfo EMPTY_INFO = new CgDebugInfo();

    private String guid;

    private String deviceId;

    private String extraData;

    private String openId;

    private CgDebugInfo() {
        guid = "";
        deviceId = "";
        extraData = "";
        openId = "";
    }

    public static CgDebugInfo parseDebugInfo(String debugInfo) {
        if(TextUtils.isEmpty(debugInfo) || "none".equals(debugInfo)) {
            return EMPTY_INFO;
        }

        CgDebugInfo result = new CgDebugInfo();

        try {

            JSONObject jsonObject = new JSONObject(debugInfo);

            // optString yields an empty string for an absent key, so missing keys neither throw
            // nor stop the remaining reads.
            result.guid = jsonObject.optString("guid");

            result.openId = jsonObject.optString("openid");

            result.deviceId = jsonObject.optString("deviceId");

            result.extraData = jsonObject.optString("extraData");

        } catch (Exception exp) {
            Logger2.error("YSDK_CG_LOGIN", "parseCGDebugInfo fail." + exp.getMessage());
        }

        return result;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getGuid() {
        return guid;
    }

    public String getOpenId() {
        return openId;
    }

}
