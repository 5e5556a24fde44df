/*
 * Turns a hex-encoded JSON string into a local broadcast saying whether phone OAuth login can
 * proceed, carrying the token list and message ID when it can. The constructor decodes the hex
 * once; execute parses it and sends exactly one broadcast on every path, parse failure included.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YsdkCore;

import org.json.JSONObject;

public class CGPhoneOauthLoginCommand extends NamedBase {

    private String jsonParams;

    public CGPhoneOauthLoginCommand(String params) {
        super(params);
        jsonParams = HexUtils.hexToUtf8(params);
    }

    /**
     * 使用广播
     */
    private void sendResult(Intent intent) {
        BroadcastManagerProxy.getInstance(YsdkCore.getInstance().getContext()).sendBroadcast(intent);
    }

    @Override
    public void execute() {
        Intent intent = new Intent("com.tencent.ysdk.YSDK_CG_PHONE_OAUTH_GET_GW_TOKEN_LIST_RESULT");
        // Set before parsing so the broadcast sent from the catch block still carries a support
        // value.
        intent.putExtra("supportPhoneOauthLogin", 0);
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            String tokenList = jsonObject.optString("tokenList");
            String msgId = jsonObject.optString("msgId");
            // optString yields an empty string for absent keys, so support needs the flag equal to
            // 1 and both strings non-empty; for example, flag 1 with an empty msgId gives false
            // and the broadcast carries no token list.
            boolean supportPhoneOauthLogin = (jsonObject.optInt("supportPhoneOauthLogin") == 1) && !TextUtils.isEmpty(tokenList) && !TextUtils.isEmpty(msgId);
            intent.putExtra("supportPhoneOauthLogin", supportPhoneOauthLogin);
            if (!supportPhoneOauthLogin) {
                sendResult(intent);
                return;
            }
            intent.putExtra("tokenList", tokenList);
            intent.putExtra("msgId", msgId);
            sendResult(intent);
        } catch (Exception e) {
            Logger2.info("YSDK.CGPhoneOauthLoginCommand", "execute fail " + e.getMessage());
            sendResult(intent);
        }
    }
}
