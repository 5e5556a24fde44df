package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a numbered statistic event (the sandbox login refusals of UserModule) with its params.
 */
public class StatisticReporter {
    private static final StatisticReporter instance = new StatisticReporter();

    public static StatisticReporter getInstance() {
        return instance;
    }

    /**
     * The event name carries the code, e.g. code 7 gives "YSDK_Statistic_7". Null params become an
     * empty map.
     */
    public void report(int code, Map params) {
        EventReporter2.reportUserEvent("YSDK_Statistic_" + code, code, "", params != null ? params : new HashMap(),
                System.currentTimeMillis(), true);
    }
}
