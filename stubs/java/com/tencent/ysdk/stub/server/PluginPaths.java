// Stand-in for the SDK server's plug-in rule and the host the plug-in APK is downloaded from: a
// test publishes a plug-in (version, host version range, APK, the MD5 the rule states); the rule
// goes out with /config/pull_config (ConfigPaths.PLUGIN_RULES) and the stand-in server serves the
// APK under /plugin/.
package com.tencent.ysdk.stub.server;


import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginPaths {
    private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    public static void register() {
    }

    /** The plug-in rule now handed out: this version for hosts min..max, its APK and stated MD5. */
    public static void publish(int version, int minHost, int maxHost, byte[] apk, String md5) throws Exception {
        String name = "plugin_" + version + ".apk";
        files.put(name, apk);
        JSONObject rule = new JSONObject().put("version", version).put("min_host_version", minHost)
                .put("max_host_version", maxHost).put("md5", md5).put("url", fileUrl(name)).put("interval", 1);
        synchronized (ConfigPaths.PLUGIN_RULES) {
            while (ConfigPaths.PLUGIN_RULES.length() > 0) {
                ConfigPaths.PLUGIN_RULES.remove(0);
            }
            ConfigPaths.PLUGIN_RULES.put(rule);
        }
    }

    static String fileUrl(String name) {
        return StubServer.serveFiles("/plugin/", "application/octet-stream", files::get) + name;
    }
}
