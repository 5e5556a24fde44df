/*
 * Applies each object in a switch-config JSON array to SdkConfig and does nothing for a null
 * array.
 */
package com.tencent.ysdk.shell;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开关相关解析器
 */
public class SwitchConfigResolver implements ConfigResultListener {
    private void saveSwitchItem(JSONObject switchItem) {
        if (switchItem == null) {
            return;
        }
        SdkConfig.getInstance().updateSwitch(switchItem);
    }

    /**
     * 解析
     *
     * @param data
     * @throws JSONException
     */
    private void parseSwitchArray(JSONArray data) throws JSONException {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject switchItem = data.getJSONObject(i);
            saveSwitchItem(switchItem);
        }
    }

    @Override
    public void resolve(JSONArray resultArray) {
        try {
            // An element that is not a JSON object throws and stops the loop; items before it stay
            // applied, and the error is only logged.
            parseSwitchArray(resultArray);
        } catch (Exception e) {
            Logger2.error("YSDKSwitchConfigResolver", "resolve fail " + e.getMessage());
        }
    }
}
