package com.tencent.ysdk.libware.file;

import android.util.Log;

/**
 * The SDK's one logger: every logging name (Logger2, YsdkLog, LogHelper ...) comes here and
 * prints through android.util.Log. Debug and info lines print only while the log level (the
 * host's YSDK_LOG_LEVEL, see init) is 1 or more; warnings and errors always print.
 */
public class Logger {
    public static final String DEFAULT_TAG = "YSDK";

    /**
     * This is volatile so a level set on one thread is seen by logging on others. The default of 1
     * prints everything.
     */
    private static volatile int level = 1;

    protected Logger() {
    }

    /** Takes the YSDK_LOG_LEVEL value; an empty or unreadable value keeps the current level. */
    public static void setLevel(String value) {
        try {
            // Surrounding spaces are ignored, so " 0 " sets 0 and silences debug and info. A null
            // value is caught and keeps the level.
            level = Integer.parseInt(value.trim());
        } catch (Exception e) {
            // keep the level
        }
    }

    public static int getLevel() {
        return level;
    }

    /** A Throwable message prints with its stack trace. */
    protected static void println(int priority, String tag, Object msg) {
        // VERBOSE, DEBUG and INFO are below WARN and are dropped while the level is 0 or negative.
        if (priority < Log.WARN && level < 1) {
            return;
        }
        // A null message prints as "null".
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        // A null tag falls back to "YSDK".
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, text);
    }

    /**
     * d, debug and log all print at DEBUG; info prints at INFO; w and warn at WARN; e and error at
     * ERROR.
     */
    public static void d(Object msg) {
        println(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void d(String tag, Object msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void debug(Object msg) {
        println(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void debug(String tag, Object msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void log(Object msg) {
        println(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void log(String tag, Object msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void info(Object msg) {
        println(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void info(String tag, Object msg) {
        println(Log.INFO, tag, msg);
    }

    public static void w(String tag, Object msg) {
        println(Log.WARN, tag, msg);
    }

    public static void warn(Object msg) {
        println(Log.WARN, DEFAULT_TAG, msg);
    }

    public static void warn(String tag, Object msg) {
        println(Log.WARN, tag, msg);
    }

    public static void e(Object msg) {
        println(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void e(String tag, Object msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void error(Object msg) {
        println(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void error(String tag, Object msg) {
        println(Log.ERROR, tag, msg);
    }
}
