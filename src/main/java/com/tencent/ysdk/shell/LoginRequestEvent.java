package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * Tells the cloud-gaming host that the game got a login callback, with the open id.
 */
public class LoginRequestEvent {
    public static class Builder {
        private final JSONObject payload = new JSONObject();

        public Builder setOpenId(String openId) {
            try {
                // A null open id is sent as an empty string. A failed put is logged, and the
                // builder is still returned.
                payload.put("openId", openId == null ? "" : openId);
            } catch (Exception e) {
                Logger2.error("YSDK_CG_LOGIN", e.getMessage());
            }
            return this;
        }

        public GameEvent build() {
            return GameEvent.of("YSDK_LOGIN_REQUEST_EVENT", payload);
        }
    }
}
