/*
 * Builds event parameters for self-update reporting and sends them through EventReporter2. Each
 * report method copies the shared base parameters into a new map, adds report_element and, for
 * some, a button title or close type, then passes a fixed event name to reportEvent. The base
 * parameters read SelfUpdateManager's singleton state at call time, so the route and mandatory
 * values reflect that moment.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

import com.tencent.ysdk.shell.EventReporter2;
import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.ReportType;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

public class SelfUpdateReport {

    public static Map buildBaseParams() {
        Map params = new HashMap();
        params.put("position", "-1");
        params.put("small_position", "-1");
        params.put("appid", YsdkCore.getInstance().getQqAppId());
        // The scene follows the current route, so it can change once a network error sets the Yyb
        // flag.
        params.put("scene", SelfUpdateManager.isUseYyb() ? "10765" : "10766");
        // "update_game" when Yyb is installed or the direct route is in use; "update_yyb" only
        // when the Yyb route is chosen and Yyb is not installed, e.g. mode 1 with Yyb missing.
        // Each call asks the SDK for the install state again.
        String loadResult = SelfUpdateManager.getInstance().isYybInstalled() || !SelfUpdateManager.isUseYyb()
            ? "update_game"
            : "update_yyb";
        params.put("loadResult", loadResult);
        String type = SelfUpdateManager.getInstance().isMustUpdate() ? "must_update" : "hint_update";
        params.put("type", type);
        return params;
    }

    public static void reportButtonClick(String buttonTitle) {
        Map params = new HashMap();
        params.putAll(buildBaseParams());
        params.put("report_element", "button");
        params.put("uni_button_title", buttonTitle);
        reportEvent("YSDK_Pop_Button_Updatet_Click", params);
    }

    private static void reportEvent(String eventName, Map params) {
        // The event is sent first; logging follows only when debug is enabled in YsdkCore.
        EventReporter2.reportUserEventWithTarget(eventName,
            0, "", params, System.currentTimeMillis(), true, ReportType.Default,"");
        if (YsdkCore.getInstance().isDebugEnabled()) {
            Logger2.debug("YSDK.SelfUpdateReport", "eventName:" + eventName + ", params:" + params);
        }
    }

    public static void reportBeginInstall() {
        Map params = new HashMap();
        params.putAll(buildBaseParams());
        params.put("report_element", "app");
        reportEvent("YSDK_App_BeginInstall", params);
    }

    public static void reportButtonExposure(String buttonTitle) {
        Map params = new HashMap();
        params.putAll(buildBaseParams());
        params.put("report_element", "button");
        params.put("uni_button_title", buttonTitle);
        reportEvent("YSDK_Pop_Button_Updatet_Exposure", params);
    }

    public static void reportH5PageIn() {
        Map params = new HashMap();
        params.putAll(buildBaseParams());
        params.put("report_element", "page_pop");
        reportEvent("YSDK_H5_Pop_PageIn", params);
    }

    public static void reportH5PageOut(String closeType) {
        Map params = new HashMap();
        params.putAll(buildBaseParams());
        params.put("report_element", "page_pop");
        params.put("closeType", closeType);
        reportEvent("YSDK_H5_Pop_PageOut", params);
    }

    public static void reportStartDownload() {
        Map params = new HashMap();
        params.putAll(buildBaseParams());
        params.put("report_element", "app");
        reportEvent("YSDK_App_StartDownload", params);
    }

    public static void reportSuccDownload() {
        Map params = new HashMap();
        params.putAll(buildBaseParams());
        params.put("report_element", "app");
        reportEvent("YSDK_App_SuccDownload", params);
    }

    public static void reportSuccInstall() {
        Map params = new HashMap();
        params.putAll(buildBaseParams());
        params.put("report_element", "app");
        reportEvent("YSDK_App_SuccInstall", params);
    }
}
