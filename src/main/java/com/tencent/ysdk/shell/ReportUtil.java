/*
 * Reports message-box web page events through EventReporter2: load start, load and preload
 * durations, exposure, close and load errors. Each report builds a parameter map from fields read
 * out of the page URL (scene, pushId, bussinessId) plus a type that is either passed in or derived
 * from the URL. reportClose and reportExposure share static state: reportClose records whether
 * loading finished, and the next reportExposure adds it as loadFinish and then resets it.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ReportUtil {
    /**
     * -1 means no close is pending; 0 or 1 is the load-finished flag waiting for the next exposure
     * report.
     */
    private static int loadFinishState = -1;

    private static String getBussinessId(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("bussinessId=")) {
            return extractParam(url, "bussinessId=");
        }
        return "";
    }

    /**
     * 为链接添加pushId和bussinessId
     */
    public static String appendPushIdAndBussinessId(String url, String pushId, String bussinessId) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Starts with ? unless the URL already has a query, and each field is added only when it
        // is absent from the URL and non-empty. For example, "h/p?x=1" with pushId 9 and
        // bussinessId b becomes "h/p?x=1&pushId=9&bussinessId=b".
        String mark = "?";
        boolean uindexOf = url.contains("?");
        if (uindexOf) {
            mark = "&";
        }
        if (!url.contains("pushId=") && !TextUtils.isEmpty(pushId)) {
            url = url + mark + "pushId=" + pushId;
            mark = "&";
        }
        if (!url.contains("bussinessId") && !TextUtils.isEmpty(bussinessId)) {
            url = url + mark + "bussinessId=" + bussinessId;
        }
        return url;
    }

    private static Map buildReportParams(String url, String type) {
        // A null type is derived from the URL; the push id is stored under both id and msg_id, and
        // the URL under both url and msg_url.
        if (type == null) {
            type = getType(url);
        }
        String scene = getScene(url);
        String pushId = getPushId(url);
        String bussinessId = getBussinessId(url);
        Map params = new HashMap();
        params.put("type", type);
        params.put("scene", scene);
        params.put("id", pushId);
        params.put("bussinessId", bussinessId);
        params.put("url", url);
        params.put("msg_url", url);
        params.put("msg_id", pushId);
        return params;
    }

    public static void reportMsgBoxLoadDuration(long duration, String url, String type) {
        reportDuration("ysdkMsgBoxLoadDuration", duration, buildReportParams(url, type));
    }

    public static void reportPreLoadDuration(long duration, String url, String type, boolean notReport2Server) {
        if (notReport2Server) {
            return;
        }
        Map params = buildReportParams(url, type);
        params.put("duration", String.valueOf(duration));
        // A random UUID with its dashes removed gives a 32-character hex id for this page event.
        String id = (UUID.randomUUID().toString()).replace("-", "");
        EventReporter2.reportPageEvent("ysdkMsgBoxPreLoadDuration", 0, "", params,
                System.currentTimeMillis(), true, WindowType.PopWindow, (String) params.get("type"), id, ReportType.Show, (String) params.get("type"));
    }

    public static void reportMsgBoxDuration(long duration, String url, boolean notReport2Server) {
        if (notReport2Server) {
            return;
        }
        reportDuration("ysdkMsgBoxDuration", duration, buildReportParams(url, null));
    }

    public static void reportExposure(String url, int closeType, String type) {
        // Close types above 4 are folded into 4.
        if (closeType > 4) {
            closeType = 4;
        }
        Map params = buildReportParams(url, type);
        params.put("closeType", String.valueOf(closeType));
        // Adds loadFinish only after reportClose has set it, then clears it so a later exposure
        // does not repeat it.
        if (loadFinishState != -1) {
            params.put("loadFinish", String.valueOf(loadFinishState));
            loadFinishState = -1;
        }
        EventReporter2.reportUserEventWithTarget("ysdkMsgBoxExposure", 0, "",
                params, System.currentTimeMillis(), true, ReportType.Click, (String) params.get("type"));
    }

    private static void reportDuration(String msgid, long duration, Map params) {
        params.put("duration", String.valueOf(duration));
        EventReporter2.reportUserEvent(msgid, 0, "", params, System.currentTimeMillis(), true);
    }


    public static void reportClose(String url, boolean notReport2Server, int closeType, boolean loadFinish) {
        if (notReport2Server) {
            return;
        }
        loadFinishState = loadFinish ? 1 : 0;
        reportExposure(url, closeType, null);
    }

    public static void reportLoadStart(String url, boolean notReport2Server, String type) {
        if (notReport2Server) {
            return;
        }
        EventReporter2.reportUserEvent("ysdkMsgBoxLoadStart", 0, "webview load start",
                buildReportParams(url, type), System.currentTimeMillis(), true);
    }


    private static String getPushId(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("pushId=")) {
            return extractParam(url, "pushId=");
        }
        return "";
    }

    private static String extractParam(String url, String key) {
        // Takes the text after the first occurrence of the key, up to the next & or the end. For
        // example, "h?pushId=42&scene=7" with "pushId=" yields "42". Callers check that the key is
        // present first.
        int uindexOf = key.length();
        String pushidutil = url.substring(url.indexOf(key) + uindexOf);
        if (pushidutil.contains("&")) {
            pushidutil = pushidutil.substring(0, pushidutil.indexOf("&"));
        }
        return pushidutil;
    }

    public static void reportLoadDuration(long duration, String url, boolean notReport2Server) {
        if (notReport2Server) {
            return;
        }
        reportMsgBoxLoadDuration(duration, url, null);
    }

    public static void reportLoadError(String url, String errorCode, String desc) {
        HashMap eventParams = new HashMap();
        eventParams.put("errorUrl", url);
        eventParams.put("errorCode", errorCode);
        eventParams.put("errorType", desc);
        // The URL-derived parameters are added to the same map after the error fields.
        eventParams.putAll(buildReportParams(url, null));
        EventReporter2.reportUserEvent("YSDK_WEBVIEW_LOAD_ERROR", 0, "",
                eventParams, System.currentTimeMillis(), true);
    }

    private static String getScene(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("scene=")) {
            return extractParam(url, "scene=");
        }
        return "";
    }

    private static String getType(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // URLs containing alpha=0 are type 1, and all other non-empty URLs are type 3.
        return url.contains("alpha=0") ? "1" : "3";
    }
}
