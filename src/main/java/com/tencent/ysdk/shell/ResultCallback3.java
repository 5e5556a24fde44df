package com.tencent.ysdk.shell;

/**
 * Result of a device-id lookup (OAID, active info): whether it is supported, an error message and
 * the value.
 */
public interface ResultCallback3 {
    void onResult(boolean success, String message, String value);
}
