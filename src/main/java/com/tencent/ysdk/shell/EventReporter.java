/*
 * Wraps EventReporter2 so that each event's parameter map also carries the current game icon
 * version under icon_version. ReportParams gathers the fields for page events sent by report. The
 * other methods send plain events or user events, and create a new map when none is given.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {

    /**
     * Mutable holder whose private fields report reads directly; fields left unset stay null or 0.
     */
    public static class ReportParams {
        private int eventLevel;
        private Map eventParams;
        private String eventDesc;
        private String eventId;
        private String eventSubType;
        private String eventSource;
        private String eventExtra;
        private ReportType reportCallback;
        private WindowType monitorTarget;

        public void setEventDesc(String eventDesc) {
            this.eventDesc = eventDesc;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setEventLevel(int eventLevel) {
            this.eventLevel = eventLevel;
        }

        public void setEventParams(Map eventParams) {
            this.eventParams = eventParams;
        }

        public void setEventSource(String eventSource) {
            this.eventSource = eventSource;
        }

        public void setEventSubType(String eventSubType) {
            this.eventSubType = eventSubType;
        }

        public void setEventExtra(String eventExtra) {
            this.eventExtra = eventExtra;
        }

        public void setReportCallback(ReportType report) {
            this.reportCallback = report;
        }

        public void setMonitorTarget(WindowType monitorTarget) {
            this.monitorTarget = monitorTarget;
        }

    }

    /**
     * A null map is replaced with a new one. A given map is changed in place, so the caller's map
     * also gains icon_version. The timestamp is taken at call time.
     */
    public static void report(ReportParams reportParams)  {
        if (reportParams.eventParams == null) {
            reportParams.eventParams = new HashMap<String, String>();
        }
        reportParams.eventParams.put("icon_version", ActivityLifecycleManager.getInstance().getGameIconVersion());
        EventReporter2.reportPageEvent(reportParams.eventId, reportParams.eventLevel, reportParams.eventDesc, reportParams.eventParams, System.currentTimeMillis(), true, reportParams.monitorTarget, reportParams.eventSubType, reportParams.eventSource, reportParams.reportCallback,  reportParams.eventExtra);
    }

    /**
     * A caller's map is used directly and gains the icon_version entry; a null map is replaced
     * with a new one.
     */
    public static void reportEventFull(String eventId, int level, String desc, int product, String openId, Map extraInfo) {
        Map<String, String> params = extraInfo != null ? extraInfo : new HashMap<String, String>();
        params.put("icon_version", ActivityLifecycleManager.getInstance().getGameIconVersion());

        EventReporter2.reportEvent(eventId, level, desc, product, openId, params, System.currentTimeMillis(), true);
    }

    /**
     * Takes platform and open id from the current login record, then delegates to reportEventFull.
     */
    public static void reportEventForUser(String eventId, int level, String desc, Map extraInfo) {
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        reportEventFull(eventId, level, desc, ret.platform, ret.open_id, extraInfo);
    }

    /**
     * Same map handling as reportEventFull, but passes a ReportType and an explicit open id to
     * reportUserEventWithTarget.
     */
    public static void reportEventWithCallback(String eventId, int level, String desc, Map extraInfo, ReportType reportType, String openId) {
        Map<String, String> params = extraInfo != null ? extraInfo : new HashMap<String, String>();
        params.put("icon_version", ActivityLifecycleManager.getInstance().getGameIconVersion());
        EventReporter2.reportUserEventWithTarget(eventId, level, desc, params, System.currentTimeMillis(), true, reportType, openId);
    }

}
