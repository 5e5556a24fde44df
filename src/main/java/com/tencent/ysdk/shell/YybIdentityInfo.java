/*
 * Holds four identity strings read from a JSON object. parseFromCgInfo takes them from a JSON
 * string stored under "yyb_extra", while parse reads them straight from an object already
 * unwrapped. Both return the shared EMPTY instance for null input, and parseFromCgInfo also does
 * so for a missing or empty "yyb_extra". Missing keys become empty strings, so getters never
 * return null.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YybIdentityInfo {

    /**
     * Shared instance with all fields empty; it has no setters, so it stays empty.
     */
    public static final YybIdentityInfo EMPTY = new YybIdentityInfo();

    public static YybIdentityInfo parseFromCgInfo(JSONObject cgInfo) {
        if (cgInfo == null) {
            return EMPTY;
        }
        Logger2.debug("YSDK_CG_LOGIN", "parseFromCGInfo= " + cgInfo.toString());
        // optString yields an empty string when the key is absent, and that is caught by the check
        // below.
        String yybExtraStr = cgInfo.optString("yyb_extra");
        if (TextUtils.isEmpty(yybExtraStr)) {
            Logger2.debug("YSDK_CG_LOGIN", "parseFromCGInfo yybExtraStr == null");
            return EMPTY;
        }
        YybIdentityInfo identityInfo = new YybIdentityInfo();
        // If the inner string is not valid JSON, the new instance is returned with every field
        // empty, which is a different object from EMPTY. The optString calls cannot throw, so the
        // fields are filled all together or not at all.
        try {
            JSONObject jsonObject = new JSONObject(yybExtraStr);
            identityInfo.guid = jsonObject.optString("yybGuid", "");
            identityInfo.yybSourceGuid = jsonObject.optString("yybSourceGuid", "");
            identityInfo.openId = jsonObject.optString("openId", "");
            identityInfo.yybInfoJson = jsonObject.optString("yybInfoJson", "");
        } catch (JSONException e) {
            Logger2.error("YSDK_CG_LOGIN", "parseFromCGInfo fail " + e.getMessage());
        }

        return identityInfo;
    }

    public static YybIdentityInfo parse(JSONObject yybExtra) {
        if (yybExtra == null) {
            return EMPTY;
        }
        Logger2.debug("YSDK_CG_LOGIN", "parse= " + yybExtra.toString());
        YybIdentityInfo identityInfo = new YybIdentityInfo();
        identityInfo.guid = yybExtra.optString("yybGuid", "");
        identityInfo.yybSourceGuid = yybExtra.optString("yybSourceGuid", "");
        identityInfo.openId = yybExtra.optString("openId", "");
        identityInfo.yybInfoJson = yybExtra.optString("yybInfoJson", "");

        return identityInfo;
    }

    /**
     * guid has no getter; it appears only in toString.
     */
    private String guid = "";
    private String yybSourceGuid = "";
    private String openId = "";
    private String yybInfoJson = "";

    public String getYybInfoJson() {
        return yybInfoJson;
    }

    public String getYybOpenId() {
        return openId;
    }

    public String getYybSourceGuid() {
        return yybSourceGuid;
    }

    @Override
    public String toString() {
        return "YybIdentityInfo{" +
                "guid='" + guid + '\'' +
                ", yybSourceGuid='" + yybSourceGuid + '\'' +
                ", yybOpenId='" + openId + '\'' +
                ", yybInfoJson='" + yybInfoJson + '\'' +
                '}';
    }
}
