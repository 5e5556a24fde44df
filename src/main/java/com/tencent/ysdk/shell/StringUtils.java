package com.tencent.ysdk.shell;

import java.nio.charset.StandardCharsets;

/**
 * String helpers the shell calls: emptiness, joining and UTF-8 request bodies.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * An empty array gives "", and a null element is appended as "null". E.g. join(",", {"a","b"})
     * is "a,b".
     */
    public static String join(String separator, String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /** UTF-8 bytes of s; null gives null. */
    public static byte[] toBytes(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBytes(String s) {
        return toBytes(s);
    }

    /**
     * Same as toBytes: UTF-8, and null stays null.
     */
    public static byte[] toRequestBody(String body) {
        return toBytes(body);
    }
}
