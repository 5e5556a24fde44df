package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.bugly.BuglyListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

/**
 * The "bugly" crash module: catches the game's uncaught exceptions, asks the game's BuglyListener
 * for its extra message and data, reports the crash, then hands it on to the previous handler.
 */
public class BuglyModule extends BaseModule implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "YSDK.BuglyModule";
    private volatile BuglyListener buglyListener;
    private Thread.UncaughtExceptionHandler previousHandler;

    public BuglyModule() {
        tag = "bugly";
        moduleName = "bugly";
    }

    @Override
    public void initModule() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            reportCrash(thread, throwable);
        } catch (Throwable t) {
            Logger2.error(TAG, "crash report failed: " + t);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    void reportCrash(Thread thread, Throwable throwable) {
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        HashMap params = new HashMap();
        params.put("thread", thread == null ? "" : thread.getName());
        params.put("stack", stack.toString());
        BuglyListener listener = buglyListener;
        if (listener != null) {
            String extMessage = listener.OnCrashExtMessageNotify();
            byte[] extData = listener.OnCrashExtDataNotify();
            params.put("ext_message", extMessage == null ? "" : extMessage);
            params.put("ext_data", extData == null ? "" : HexUtils.bytesToHex(extData));
        }
        StatHelper.getInstance().reportEvent("YSDK_CRASH", params, true);
    }
}
