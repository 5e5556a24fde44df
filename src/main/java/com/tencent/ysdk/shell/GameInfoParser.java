/*
 * Turns a JSON game-info string into an AccountInfo. When the string is empty or cannot be parsed,
 * it logs the reason and falls back to AccountInfo.empty().
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import org.json.JSONObject;

public class GameInfoParser {

    public AccountInfo parseGameInfo(String gameInfo) {
        String errorMessage;

        if (!TextUtils.isEmpty(gameInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(gameInfo);

                // optString and optInt return an empty string or 0 for missing keys, so absent
                // fields do not fail the parse. The raw JSON is kept as given.
                AccountInfo.Builder builder = new AccountInfo.Builder()
                        .setRawJson(gameInfo)
                        .setHostAppId(jsonObject.optString("hostAppid"))
                        .setHostUserId(jsonObject.optString("hostUserID"))
                        .setHostUserToken(jsonObject.optString("hostUserToken"))
                        .setHostUserType(jsonObject.optInt("hostUserType"))
                        .setCloudUserId(jsonObject.optString("cloudUserID"))
                        .setCloudToken(jsonObject.optString("cloudToken"))
                        .setExtraData(jsonObject.optString("extraData"))
                        .setCloudPayToken(jsonObject.optString("cloudPayToken"))
                        .setLoginChannel(jsonObject.optInt("loginChannel"))
                        .setOfferId(jsonObject.optString("offerid"))
                        .setCloudProxyCode(jsonObject.optString("cloudProxyCode"))
                        .setRefreshToken(jsonObject.optString("refreshToken"));

                // loginMode defaults to 1 only when the key is absent; a present but non-numeric
                // value becomes 0 through optInt.
                if (jsonObject.has("loginMode")) {
                    builder.setLoginMode(jsonObject.optInt("loginMode"));
                } else {
                    builder.setLoginMode(1);
                }

                AccountInfo accountInfo = builder.build();

                return accountInfo;
            } catch (Exception e) {
                // Malformed JSON or any builder failure lands here, and its message is logged
                // before the empty result is returned.
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = "gameInfo is empty";
        }

        Logger2.log("YSDK_CG_LOGIN", errorMessage);

        return AccountInfo.empty();
    }
}
