package com.tencent.ysdk.shell;

import java.io.Closeable;

/**
 * Helpers for closing streams where a close failure must not escape.
 */
public class StreamUtils {

    /** Closes the stream, ignoring null and any error. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
