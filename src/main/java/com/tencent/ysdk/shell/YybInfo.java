/*
 * Holds a guid and a plugin version read from the yyb_extra object of a JSON payload. The shared
 * EMPTY instance stands for missing data.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

public class YybInfo {
    public static final YybInfo EMPTY = new YybInfo();

    private String guid = "";
    private int pluginVersion;

    /**
     * 从json字符中解析yybInfo
     */
    public static YybInfo fromJson(JSONObject json) {
        return json == null ? EMPTY : parseFromJson(json);
    }

    /**
     * A missing yyb_extra object or any exception yields EMPTY, never null. optString and optInt
     * return an empty string and 0 for absent keys.
     */
    private static YybInfo parseFromJson(JSONObject json) {
        try {
            YybInfo info = new YybInfo();
            JSONObject extra = json.optJSONObject("yyb_extra");
            if (extra == null) {
                return EMPTY;
            } else {
                info.guid = extra.optString("guid");
                extra.optString("deviceId");
                info.pluginVersion = extra.optInt("yybPluginVersion");
                return info;
            }
        } catch (Exception e) {
            Logger2.error("YSDK", e.getMessage());
            return EMPTY;
        }
    }

    public YybInfo() {
    }

    public String getGuid() {
        return this.guid;
    }

    public String toString() {
        return "YybInfo{guid='" + this.guid + '\'' + ", yybPluginVersion=" + this.pluginVersion + '}';
    }
}
