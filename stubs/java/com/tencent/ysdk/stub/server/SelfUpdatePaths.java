// Stand-in for the self-update SDK's server (the app store's update service), answered by the
// stand-in server: /selfupdate/check_update tells whether a newer version of the package (pkg)
// than the caller's (versionCode) is published and where its APK is; /selfupdate/yyb where the app
// store's own APK is. The stand-in server serves the APKs under /apk/. Tests
// publish a version with publish(); the store's APK is made on first use.
package com.tencent.ysdk.stub.server;


import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SelfUpdatePaths {
    /** Published versions by package: versionCode, versionName and the APK's file name. */
    private static final Map<String, Object[]> published = new ConcurrentHashMap<String, Object[]>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    public static void register() {
        StubServer.handle("/selfupdate/check_update", SelfUpdatePaths::checkUpdate);
        StubServer.handle("/selfupdate/yyb", SelfUpdatePaths::yyb);
    }

    /** Publishes version versionCode of the package with this APK. */
    public static void publish(String pkg, int versionCode, String versionName, byte[] apk) {
        String name = pkg + "_" + versionCode + ".apk";
        files.put(name, apk);
        published.put(pkg, new Object[] {versionCode, versionName, name});
    }

    public static void clear() {
        published.clear();
    }

    static JSONObject checkUpdate(StubServer.Request request) throws Exception {
        Object[] latest = published.get(request.param("pkg"));
        int current;
        try {
            current = Integer.parseInt(request.param("versionCode"));
        } catch (NumberFormatException e) {
            return new JSONObject().put("ret", 1).put("msg", "bad versionCode");
        }
        if (latest == null || (Integer) latest[0] <= current) {
            return new JSONObject().put("ret", 0).put("updateMethod", 0);
        }
        byte[] apk = files.get((String) latest[2]);
        return new JSONObject().put("ret", 0).put("updateMethod", 1)
                .put("versionCode", latest[0]).put("versionName", latest[1])
                .put("apkSize", apk.length).put("patchSize", 0)
                .put("md5", md5(apk))
                .put("url", fileUrl((String) latest[2]));
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static JSONObject yyb(StubServer.Request request) throws Exception {
        byte[] apk = files.get("yyb.apk");
        if (apk == null) {
            apk = new byte[300 * 1024];
            for (int i = 0; i < apk.length; i++) {
                apk[i] = (byte) (i * 31 + 7);
            }
            files.put("yyb.apk", apk);
        }
        return new JSONObject().put("ret", 0).put("url", fileUrl("yyb.apk")).put("size", apk.length);
    }

    static String fileUrl(String name) {
        return StubServer.serveFiles("/apk/", "application/vnd.android.package-archive", files::get) + name;
    }
}
