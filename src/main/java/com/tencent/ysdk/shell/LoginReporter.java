/*
 * Static helpers that turn login steps into EventReporter2 events, each stamped with the current
 * time. The five forms taking ret, loginType and platform all funnel into reportLoginStart, so
 * each of them emits YSDK_User_Login_Start whatever its name. The forms taking code, msg,
 * platform, openId and params go to the fail, generic event and success reports.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the steps of a login (its start with the login type, and the result of a phone login
 * step) through EventReporter2. A ret of 0 means the step could start.
 */
public class LoginReporter {
    private LoginReporter() {
    }

    public static void reportLoginStart(int ret, String loginType, Map params, ePlatform platform) {
        // When the caller passes a map, loginType and loginPlatform are written into that same
        // map, so the caller's map gains both keys; without one a fresh HashMap is used.
        Map map = params != null ? params : new HashMap();
        map.put("loginType", loginType);
        map.put("loginPlatform", platform.pfStr());
        // loginType fills the slot that reportLoginEvent uses for its message, and the open id
        // slot is empty.
        EventReporter2.reportEvent("YSDK_User_Login_Start", ret, loginType, platform.val(), "", map,
                System.currentTimeMillis(), true);
    }

    public static void report(int ret, String loginType, ePlatform platform) {
        reportLoginStart(ret, loginType, null, platform);
    }

    public static void reportLogin(int ret, String loginType, ePlatform platform) {
        reportLoginStart(ret, loginType, null, platform);
    }

    public static void reportLoginResult(int ret, String loginType, ePlatform platform) {
        reportLoginStart(ret, loginType, null, platform);
    }

    public static void reportLoginEvent(int ret, String loginType, ePlatform platform) {
        reportLoginStart(ret, loginType, null, platform);
    }

    public static void reportLoginStep(int ret, String loginType, ePlatform platform) {
        reportLoginStart(ret, loginType, null, platform);
    }

    /**
     * This overload reports a failure through reportLoginFail with ReportType.Default and an empty
     * last argument, unlike the three-argument reportLoginResult, which emits a start event.
     */
    public static void reportLoginResult(int code, String msg, int platform, String openId, Map params) {
        EventReporter2.reportLoginFail(code, msg, platform, openId, params, System.currentTimeMillis(),
                true, ReportType.Default, "");
    }

    public static void reportLoginEvent(int code, String msg, int platform, String openId, Map params) {
        // A null params is replaced by a fresh map here, whereas the failure and success forms
        // pass params on unchecked.
        EventReporter2.reportEvent("YSDK_User_Login_Event", code, msg, platform, openId,
                params != null ? params : new HashMap(), System.currentTimeMillis(), true);
    }

    public static void reportLoginSuccess(int code, String msg, int platform, String openId, Map params) {
        EventReporter2.reportLoginSuccess(code, msg, platform, openId, params, System.currentTimeMillis(),
                true, ReportType.Default, "");
    }
}
