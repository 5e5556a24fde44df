package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * Events of the hot update and of the plug-in download.
 */
class DynamicEventReporter {
    static void reportHotUpdateRequest() {
        EventReporter2.reportEventWithoutTime("YSDK_HOT_UPDATE_REQUEST", 0, "hot update request", new HashMap<String, String>());
    }

    static void reportHotUpdateResponse(Map<String, String> params) {
        EventReporter2.reportEventWithoutTime("YSDK_HOT_UPDATE_RESPONSE", 0, "hot update response", params);
    }

    static void reportDownloadEvent(boolean success, String step, Map<String, String> params) {
        EventReporter2.reportEventWithoutTime("YSDK_PLUGIN_DOWNLOAD", success ? 0 : -1, step, params);
    }
}
