package com.tencent.ysdk.shell;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends a device report: the JSON's fields become the event's parameters, under the report id.
 */
public class ReportHelper2 {
    public static void report(Context context, long reportId, JSONObject data) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("report_id", String.valueOf(reportId));
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every value is sent as a string. A data key named report_id would replace the id put
            // above.
            params.put(key, data.optString(key));
        }
        EventReporter2.reportEventWithoutTime("YSDK_DEVICE_REPORT", 0, "device info", params);
    }
}
