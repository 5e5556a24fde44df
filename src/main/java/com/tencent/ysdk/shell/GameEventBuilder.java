package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * Builds the event telling the cloud-gaming host that the SDK's cloud part started, with the host
 * and plug-in versions.
 */
public class GameEventBuilder {
    private final JSONObject payload = new JSONObject();

    public GameEventBuilder setHostVersion(String version) {
        put("hostVersion", version);
        return this;
    }

    public GameEventBuilder setPluginVersion(String version) {
        put("pluginVersion", version);
        return this;
    }

    private void put(String key, String value) {
        try {
            payload.put(key, value);
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", e.getMessage());
        }
    }

    public GameEvent build() {
        return GameEvent.of("YSDK_CG_INIT_RESULT_EVENT", payload);
    }
}
