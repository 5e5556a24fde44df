package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.YSDKInitProvider;

import org.json.JSONObject;

/**
 * The SDK's extended run-time facts sent with each report.
 */
public class ExtendInfo {
    public static String getExtendInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("is_plugin", YSDKInitProvider.isLoadPlugin() ? "1" : "0");
            info.put("yyb_installed", StatHelper.isPluginLoaded());
        } catch (Exception e) {
            Logger2.error("YSDK.ExtendInfo", e.getMessage());
        }
        return info.toString();
    }
}
