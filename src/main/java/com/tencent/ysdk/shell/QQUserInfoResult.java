/*
 * Reads a QQ profile reply: a non-zero ret is only logged, while ret 0 builds a PersonAvatarInfo,
 * exposes it in personInfo and stores it through QQUserTableModel.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Reply of /relation/qq_userinfo. On ret 0 the profile is read into personInfo and kept in
 * qq_user_info, where later failed queries find it.
 */
public class QQUserInfoResult extends BaseResponse {
    public PersonAvatarInfo personInfo;

    @Override
    public void handleResponse(JsonResponse json) {
        parseBase(json);
        // On a non-zero ret, personInfo stays null and nothing is stored.
        if (ret != 0) {
            Logger2.debug("YSDK_USER_QQ", json.toString());
            return;
        }
        try {
            PersonAvatarInfo info = new PersonAvatarInfo();
            // openid and nickname use getString, which throws when either is missing; the catch
            // then skips both the assignment and the save. The other fields use optString and may
            // come back empty.
            info.openId = json.getString("openid");
            info.nickName = json.getString("nickname");
            info.gender = json.optString("gender");
            info.updatePicture(ePlatform.QQ, json.optString("picture"));
            info.province = json.optString("province");
            info.city = json.optString("city");
            info.country = json.optString("country");
            personInfo = info;
            QQUserTableModel.savePersonInfo(info);
        } catch (Exception e) {
            Logger2.warn("YSDK_USER_QQ", "QQUserInfoResult parse error " + json);
        }
    }
}
