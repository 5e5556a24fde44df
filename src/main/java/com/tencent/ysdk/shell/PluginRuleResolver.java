/*
 * Turns the first entry of the plug-in rules array into a ConfigInfo and starts its download only
 * when the host version range passes the compatibility check.
 */
package com.tencent.ysdk.shell;

import org.json.JSONArray;
import org.json.JSONObject;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Reads the plug-in rule of the pulled config and starts the plug-in's download (and preload) when
 * the rule names one.
 */
public class PluginRuleResolver implements ConfigResultListener {
    @Override
    public void resolve(JSONArray rules) {
        try {
            // Only index 0 is read, so any further rules are ignored; an empty array or a
            // non-object entry returns without doing anything.
            JSONObject rule = rules.optJSONObject(0);
            if (rule == null) {
                return;
            }
            // The rule's fields are stored under the builder's names: max_host_version becomes
            // typeCode, min_host_version becomes subType, md5 becomes appId, version becomes
            // channel, url becomes token and interval becomes flags.
            ConfigInfo info = new ConfigInfo.ConfigBuilder()
                    .typeCode(rule.optInt("max_host_version"))
                    .subType(rule.optInt("min_host_version"))
                    .appId(rule.optString("md5", ""))
                    .channel(rule.optInt("version"))
                    .token(rule.optString("url", ""))
                    .flags(rule.optInt("interval"))
                    .build();
            // typeCode and subType hold the max and min host versions here.
            if (HostVersionChecker.isCompatible(info.getTypeCode(), info.getSubType())) {
                PluginLoader.getInstance().startDownload(YsdkCore.getInstance().getAppContext(), info);
            }
        } catch (Exception e) {
            Logger2.error("YSDK_NEW_CONFIG", "plugin rule resolve fail " + e.getMessage());
        }
    }
}
