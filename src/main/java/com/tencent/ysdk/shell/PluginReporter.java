/*
 * Sends plugin config and download user events through EventReporter2, each stamped with the
 * current wall-clock time and passing true as the last argument. The three config events always
 * report result code 0 with a fixed message. Only the request event sends null instead of a
 * parameter map.
 */
package com.tencent.ysdk.shell;

import java.util.Map;

public class PluginReporter {
    public static void reportConfigRequest() {
        long currentTimeMillis = System.currentTimeMillis();
        EventReporter2.reportUserEvent("YSDK_PLUGIN_CONFIG_REQUEST", 0, "config request", null, currentTimeMillis, true);
    }

    public static void reportConfigResolve(Map params) {
        long currentTimeMillis = System.currentTimeMillis();
        EventReporter2.reportUserEvent("YSDK_PLUGIN_CONFIG_RESOLVE", 0, "config resolve", params, currentTimeMillis, true);
    }

    public static void reportDownload(boolean success, String message, Map params) {
        long currentTimeMillis = System.currentTimeMillis();
        // The result code is 0 when success is true and -1 otherwise; message carries the message
        // and params the extra fields.
        EventReporter2.reportUserEvent("YSDK_PLUGIN_DOWNLOAD", success ? 0 : -1, message, params, currentTimeMillis, true);
    }

    public static void reportConfigResponse(Map params) {
        long currentTimeMillis = System.currentTimeMillis();
        EventReporter2.reportUserEvent("TSDK_PLUGIN_CONFIG_RESPONSE", 0, "config response", params, currentTimeMillis, true);
    }
}
