/*
 * Produces a 64-character lower-case hex digest of the timestamp and params.
 */
package com.tencent.ysdk.shell;

import java.security.MessageDigest;

/**
 * Signs the request's extra parameters with their timestamp: the hex SHA-256 of
 * "timestamp&params".
 */
public class SignUtil {
    private static final SignUtil instance = new SignUtil();

    public static SignUtil getInstance() {
        return instance;
    }

    public String sign(String timestamp, String params) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest((timestamp + "&" + params).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so %02x always gives two digits; for
                // example, -1 becomes "ff" rather than a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            Logger2.warn("YSDK_REQUEST", "sign failed: " + e.getMessage());
            // Callers get an empty signature, not an exception, when signing fails.
            return "";
        }
    }
}
