package com.tencent.ysdk.innerapi;

import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;

import java.util.Map;

/**
 * Reports of the plug-in framework, handed to the SDK's inner API through the dynamic dispatch.
 */
public class DynamicInnerApi {
    public static void reportStatError(Map data, Throwable t) {
        // Passed on as is; nothing comes back to the caller.
        YSDKDynamicUtil.invoke("reportStatError", data, t);
    }

    /**
     * isSuccess is an int code; YSDKInitProvider passes 0 for success and -1 for failure.
     */
    public static void reportApiEventWithDeviceInfo(String eventCode, int isSuccess, String api, Map extend) {
        YSDKDynamicUtil.invoke("reportApiEventWithDeviceInfo", eventCode, isSuccess, api, extend);
    }
}
