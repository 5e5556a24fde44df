// Stand-in for the SDK's native library binding (libYSDK's JNI "e"): the request signature
// ParamEncryptor asks for, computed in plain Java.
package com.tencent.ysdk.jni;

import java.security.MessageDigest;

public class YsdkSoInfo {

    /**
     * The "sig" request parameter over timestamp, app id, open id and SDK version: the hex MD5 of
     * the four joined by "&".
     */
    public static String e(String timestamp, String appId, String openId, String version) {
        try {
            String plain = timestamp + "&" + appId + "&" + (openId == null ? "" : openId) + "&" + version;
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception ex) {
            return "";
        }
    }
}
