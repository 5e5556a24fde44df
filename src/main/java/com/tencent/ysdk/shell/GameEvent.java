package com.tencent.ysdk.shell;

import java.util.UUID;

import org.json.JSONObject;

/**
 * An event the SDK sends to the cloud-gaming host, in the form the host's events come in
 * (ClientEventParser): {"eventType", "data" (the payload, hex of its UTF-8), "traceId"}.
 */
public abstract class GameEvent {
    public abstract String getEventName();

    public abstract String getPayload();

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("eventType", getEventName());
            String payload = getPayload();
            json.put("data", HexUtils.utf8ToHex(payload == null ? "" : payload));
            json.put("traceId", UUID.randomUUID().toString());
            return json.toString();
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "GameEvent toJson fail " + e.getMessage());
            return "";
        }
    }

    public String toEventData() {
        return toJson();
    }

    /**
     * An event whose payload is a JSON object built by the caller.
     */
    static GameEvent of(final String name, final JSONObject payload) {
        return new GameEvent() {
            @Override
            public String getEventName() {
                return name;
            }

            @Override
            public String getPayload() {
                return payload.toString();
            }
        };
    }
}
