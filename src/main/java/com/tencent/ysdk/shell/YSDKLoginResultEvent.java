/*
 * A GameEvent whose payload is a JSON string fixed when its Builder builds it. The private
 * constructor makes Builder.build the only way to create one. The setters return the builder for
 * chaining. build writes five fields to JSON, or sets the payload to "none" if serialization
 * throws.
 */
package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录结果事件
 */
public class YSDKLoginResultEvent extends GameEvent {

    /**
     * Assigned once inside build and returned unchanged by getPayload.
     */
    private String json;

    private YSDKLoginResultEvent() {
    }

    @Override
    public String getEventName() {
        return "YSDK_LOGIN_RESULT_EVENT";
    }

    @Override
    public String getPayload() {
        return json;
    }

    public static class Builder {

        private String gameOpenId;
        private boolean loginSucc;
        private int errCode;
        private String errMsg;
        private String loginChannel;

        /**
         * org.json's put with a null value leaves the key out, so a null open id, message or
         * channel is missing from the payload rather than present as null.
         */
        private String toJson() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gameOpenId", gameOpenId);
            jsonObject.put("isLoginSucc", loginSucc);
            jsonObject.put("errCode", errCode);
            jsonObject.put("errMsg", errMsg);
            jsonObject.put("loginChannel", loginChannel);
            return jsonObject.toString();
        }

        public Builder setErrCode(int errCode) {
            this.errCode = errCode;
            return this;
        }

        public Builder setErrMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        public Builder setLoginSucc(boolean loginSucc) {
            this.loginSucc = loginSucc;
            return this;
        }

        /**
         * Each call snapshots the builder's current fields into a new event, so one builder can
         * produce several events.
         */
        public YSDKLoginResultEvent build() {
            YSDKLoginResultEvent loginEvent = new YSDKLoginResultEvent();
            try {
                loginEvent.json = toJson();
            } catch (JSONException e) {
                Logger2.error("YSDK.YSDKLoginResultRemoteEvent", e.getMessage());
                loginEvent.json = "none";
            }
            return loginEvent;
        }

        public Builder setGameOpenId(String gameOpenId) {
            this.gameOpenId = gameOpenId;
            return this;
        }

        public Builder setLoginChannel(String loginChannel) {
            this.loginChannel = loginChannel;
            return this;
        }
    }

}
