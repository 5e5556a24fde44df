package com.tencent.ysdk.module.bugly;

/**
 * Asked by the crash reporter, when the game crashes, for extra data to send with the report.
 */
public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
