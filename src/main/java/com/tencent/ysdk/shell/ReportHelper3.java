/*
 * Event reporting helpers that stamp the current time in milliseconds and pass the final flag as
 * true to EventReporter2.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

public class ReportHelper3 {

    public static void reportEvent(String eventName, int result, String eventDescription, int platform,
                                   String openid, Map<String, String> exData) {

        // A null map is replaced with an empty one so EventReporter2 always receives a map.
        if (exData == null) {
            exData = new HashMap<>();
        }

        EventReporter2.reportEvent(eventName, result, eventDescription, platform, openid, exData, System.currentTimeMillis(), true);
    }


    public static void reportEventWithLogin(String eventName, int result, String eventDescription, Map<String, String> exData) {
        // The platform and open_id come from the current login record.
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        reportEvent(eventName, result, eventDescription, loginRet.platform, loginRet.open_id, exData);
    }
}
