/*
 * Takes a JSON array of config entries, turns each into a YsdkConfig and adds it to the
 * ConfigCenter singleton. A null array does nothing. A JSON error stops the loop and is logged,
 * and entries added before it stay registered.
 */
package com.tencent.ysdk.shell;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigResolver implements ConfigResultListener {

    private void parseConfigItem(JSONObject item) {

        if (null == item) {
            return;
        }

        YsdkConfig config = YsdkConfig.fromJson(item);

        ConfigCenter.getInstance().addConfig(config);

    }
    
    private void parseConfigArray(JSONArray arr) throws JSONException {
        
        if (null == arr) {
            return;
        }
        
        // getJSONObject throws on an element that is not an object, which ends the loop there.
        for (int i = 0; i < arr.length(); ++i) {
            parseConfigItem(arr.getJSONObject(i));
        }
    }

    @Override
    public void resolve(JSONArray baseConfig) {
        try {
            parseConfigArray(baseConfig);
        } catch (Exception e) {
            Logger2.error("YSDK.YSDKConfigResolver", "resolve fail " + e.getMessage());
        }
    }
}
