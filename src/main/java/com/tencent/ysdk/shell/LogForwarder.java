package com.tencent.ysdk.shell;

public class LogForwarder {
    public static void forwardLog(String log, boolean callback) {
        // Tells the immersive icon's listener the red point state of the icon id.
        ImmersiveIconModule.getInstance().setIconVisible(log, callback);
    }
}
