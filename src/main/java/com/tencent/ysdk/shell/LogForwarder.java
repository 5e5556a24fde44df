package com.tencent.ysdk.shell;

public class LogForwarder {
    public static void forwardLog(String log, boolean callback) {
        // Throws if DebugHub's logListener has not been set.
        DebugHub.getInstance().logListener.onLog(log, callback);
    }
}
