// Shared by the sign-in stand-ins (QQ Connect, WeChat) and the stand-in server: how the one test
// user of a platform is made from what the stand-in is given, and how its grants name it.
package com.tencent.ysdk.stub;

import java.security.MessageDigest;

public final class TestUsers {
    private TestUsers() {
    }

    /** Upper-case hex MD5 of the parts joined by ':' (32 characters, the length of an openid). */
    public static String id(String... parts) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.join(":", parts).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The openid of the test user a platform's sign-in gives for an app id. */
    public static String openId(String platform, String appId) {
        return id(platform, appId);
    }

    /** A fresh grant (token or code) of kind for openId: "openid.nonce", so a receiver can tell whose it is. */
    public static String grant(String kind, String openId) {
        return openId + "." + id(kind, openId, String.valueOf(System.nanoTime())).substring(0, 16);
    }

    /** The openid a grant made by {@link #grant} names, or "" when it names none. */
    public static String openIdOf(String grant) {
        int dot = grant == null ? -1 : grant.indexOf('.');
        return dot == 32 ? grant.substring(0, dot) : "";
    }
}
