// Stand-in for the SDK server's config paths: /config/get_switch (the cloud switches, sdk_conf as
// a JSON string) and /config/pull_config (the hot-update rules: ysdk_rules, ysdk_switch_rules,
// plugin_rules). The server keeps one switch table (SWITCHES) that it hands every app.
package com.tencent.ysdk.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigPaths {
    /** The server's switch table (key to value). */
    public static final Map<String, String> SWITCHES = new ConcurrentHashMap<String, String>();
    /** The plug-in rules the server hands out (PluginPaths.publish fills it). */
    public static final JSONArray PLUGIN_RULES = new JSONArray();

    public static void register() {
        StubServer.handle("/config/get_switch", new StubServer.PathHandler() {
            @Override
            public JSONObject handle(StubServer.Request request) throws Exception {
                JSONObject data = new JSONObject();
                data.put("sdk_conf", new JSONObject(SWITCHES).toString());
                return new JSONObject().put("ret", 0).put("time", System.currentTimeMillis() / 1000).put("data", data);
            }
        });
        StubServer.handle("/config/pull_config", new StubServer.PathHandler() {
            @Override
            public JSONObject handle(StubServer.Request request) throws Exception {
                JSONObject rule = new JSONObject();
                rule.put("ysdk_rules_level", "appid");
                rule.put("ysdk_rules_version", 1);
                rule.put("ysdk_rules_cloud_channel_switch", false);
                JSONObject conf = new JSONObject();
                conf.put("ysdk_rules", new JSONArray().put(rule));
                conf.put("ysdk_switch_rules", new JSONArray().put(new JSONObject(SWITCHES)));
                conf.put("plugin_rules", new JSONArray(PLUGIN_RULES.toString()));
                return new JSONObject().put("ret", 0).put("data", new JSONObject().put("sdk_conf", conf));
            }
        });
    }
}
