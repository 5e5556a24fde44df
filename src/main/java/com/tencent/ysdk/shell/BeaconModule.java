package com.tencent.ysdk.shell;

import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

/**
 * The "stat" module: hands the SDK's and the game's events to the analytics SDK (Beacon), each with
 * the SDK's common parameters.
 */
public class BeaconModule extends BaseModule {
    private static final String TAG = "YSDK.BeaconModule";

    public BeaconModule() {
        tag = "stat";
        moduleName = "stat";
    }

    @Override
    public void initModule() {
        BeaconReport.getInstance().start(YsdkCore.getInstance().getAppContext(), YsdkCore.getInstance().getQqAppId());
    }

    /** The device tag the analytics SDK knows this device by. */
    public String getSdkTag() {
        return DisplayUtils.getQimei16();
    }

    public void reportEvent(String eventName, Map params, boolean realTime) {
        Map all = StatParams.addAllParams(new HashMap());
        if (params != null) {
            all.putAll(params);
        }
        send(eventName, all, realTime);
    }

    public boolean reportTimedEvent(String eventName, boolean isSuccess, long startTime, long stopTime,
            Map params, Map userParams, boolean realTime) {
        Map all = new HashMap();
        if (params != null) {
            all.putAll(params);
        }
        if (userParams != null) {
            all.putAll(userParams);
        }
        all.put("result", isSuccess ? "1" : "0");
        // The SDK's reporters pass the cost itself with no stop time (-1); -1 for both: no cost.
        long cost = stopTime < 0 ? startTime : stopTime - startTime;
        if (startTime >= 0 && cost >= 0) {
            all.put("cost_time", String.valueOf(cost));
        }
        return send(eventName, all, realTime);
    }

    private boolean send(String eventName, Map params, boolean realTime) {
        Map<String, String> values = new HashMap<String, String>();
        for (Object key : params.keySet()) {
            Object value = params.get(key);
            values.put(String.valueOf(key), value == null ? "" : String.valueOf(value));
        }
        values.put("real_time", realTime ? "1" : "0");
        boolean sent = BeaconReport.getInstance().report(eventName, values);
        Logger2.debug(TAG, "report " + eventName + " sent=" + sent);
        return sent;
    }
}
