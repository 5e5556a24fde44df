/*
 * Parses a user-info reply for the WX platform into a PersonAvatarInfo and saves it through
 * UserInfoManager. onResponse first lets the base class parse the common part, which sets retCode;
 * only a zero code leads to field parsing, otherwise the raw reply is logged.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

import org.json.JSONException;

public class WXUserInfoResponse extends BaseResponse {
    public PersonAvatarInfo userInfo = new PersonAvatarInfo();

    private void parseUserInfo(JsonResponse jsonResponse) {
        Logger2.debug("YSDK_USER_WX", "parseWXUserInfoResponse");

        try {
            // If any read throws JSONException, fields already set stay set, later ones keep their
            // old values and updateUserInfo is skipped.
            userInfo.nickName = jsonResponse.getString("nickname");
            userInfo.openId = jsonResponse.getString("openid");
            // A sex value of "2" maps to 女 and any other value, including "0", to 男.
            userInfo.gender = ("2".equals(jsonResponse.getString("sex")) ? "女" : "男");
            String picture = jsonResponse.getString("picture");
            userInfo.updatePicture(ePlatform.WX, picture);
            if (jsonResponse.has("unionid")) {
                userInfo.userId = jsonResponse.getString("unionid");
            }
            userInfo.province = jsonResponse.getString("province");
            userInfo.city = jsonResponse.getString("city");
            // Reset to empty first so a reply without country does not keep a value from an
            // earlier parse into this object.
            userInfo.country = "";
            if (jsonResponse.has("country")) {
                userInfo.country = jsonResponse.getString("country");
            }
            Logger2.info("YSDK_USER_WX", userInfo.toString());
            // 保存用户信息
            UserInfoManager.updateUserInfo(userInfo);
        } catch (JSONException e) {
            Logger2.warn("YSDK_USER_WX", "JSONException : " + jsonResponse.toString());
            e.printStackTrace();
        }

    }

    @Override
    public void onResponse(JsonResponse jsonResponse) {
        super.parseBaseResponse(jsonResponse);
        if (retCode == 0) {
            parseUserInfo(jsonResponse);
        } else {
            Logger2.debug("YSDK_USER_WX", jsonResponse.toString());
        }
    }

    @Override
    public String toString() {

        String userInfoJson = "&userInfo=" + userInfo.toString();
        return super.toString() + "WXUserInfoResponse json: " + userInfoJson;
    }
}
