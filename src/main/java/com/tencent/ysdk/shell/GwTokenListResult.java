package com.tencent.ysdk.shell;

import android.content.Intent;

/**
 * The cloud host's answer to a cloud one-click login (broadcast by CGPhoneOauthLoginCommand):
 * whether it got carrier tokens, the token list and the id (msgId) of the login it answers.
 */
public class GwTokenListResult {
    private boolean success;
    private String gwTokenList = "";
    private String token = "";

    public static GwTokenListResult fromIntent(Intent intent) {
        GwTokenListResult result = new GwTokenListResult();
        if (intent != null) {
            result.success = intent.getBooleanExtra("supportPhoneOauthLogin", false);
            String list = intent.getStringExtra("tokenList");
            result.gwTokenList = list == null ? "" : list;
            String msgId = intent.getStringExtra("msgId");
            result.token = msgId == null ? "" : msgId;
        }
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getGwTokenList() {
        return gwTokenList;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "GwTokenListResult{success=" + success + ", token=" + token + ", tokenList=" + gwTokenList + "}";
    }
}
