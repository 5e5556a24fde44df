package com.tencent.ysdk.shell;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Asks the cloud host to fetch carrier tokens from the gateway URLs on the player's device; the
 * host answers with CG_YSDK_PHONE_OAUTH_LOGIN_EVENT carrying the same msgId.
 */
public class PhoneOauthGameEvent extends GameEvent {
    private final List<GwUrl> urls;
    private final String token;

    public PhoneOauthGameEvent(List<GwUrl> urls, String token) {
        this.urls = urls;
        this.token = token;
    }

    @Override
    public String getEventName() {
        return "YSDK_CG_PHONE_OAUTH_GET_GW_TOKEN_LIST_EVENT";
    }

    @Override
    public String getPayload() {
        try {
            JSONArray list = new JSONArray();
            // A null url list throws inside the try and so also ends in the empty payload.
            for (GwUrl url : urls) {
                JSONObject item = new JSONObject();
                item.put("channel", url.getChannel());
                item.put("URL", url.getUrl());
                list.put(item);
            }
            JSONObject payload = new JSONObject();
            payload.put("urlList", list);
            // The login token is the msgId, so the host's reply event can be matched to this
            // login.
            payload.put("msgId", token);
            return payload.toString();
        } catch (Exception e) {
            Logger2.error("YSDK.Phone", "PhoneOauthGameEvent " + e.getMessage());
            return "";
        }
    }
}
