/*
 * Gives the libware Logger many alternative static entry points. Each one only picks a priority
 * and a tag, DEFAULT_TAG when none is passed, and hands the message to the inherited println. init
 * sets the level from its string argument, then writes one info line.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.util.Log;

import com.tencent.ysdk.libware.file.Logger;

/**
 * The name most of the SDK logs through; it is the libware Logger with the extra call forms
 * the shell uses.
 */
public class Logger2 extends Logger {

    /** Applies the host's YSDK_LOG_LEVEL; the QQ app id is only logged. */
    public static void init(Context context, String qqAppId, String level) {
        // setLevel runs before the info line, so getLevel reports the level just applied.
        setLevel(level);
        println(Log.INFO, DEFAULT_TAG, "log init level=" + getLevel() + " qqAppId=" + qqAppId);
    }

    public static void debugLog(Object msg) {
        println(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void print(Object msg) {
        println(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void print(String tag, Object msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void logWithTag(String tag, Object msg) {
        println(Log.DEBUG, tag, msg);
    }

    /**
     * trace is the only form here that logs at VERBOSE.
     */
    public static void trace(String tag, Object msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void errorNoTag(Object msg) {
        println(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void logError(Object msg) {
        println(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void logError(String tag, Object msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void severe(String tag, Object msg) {
        println(Log.ERROR, tag, msg);
    }

    /**
     * debugException logs its throwable at DEBUG, while logException and printException log theirs
     * at ERROR.
     */
    public static void debugException(String tag, Throwable t) {
        println(Log.DEBUG, tag, t);
    }

    public static void logException(String tag, Throwable t) {
        println(Log.ERROR, tag, t);
    }

    public static void printException(String tag, Throwable t) {
        println(Log.ERROR, tag, t);
    }
}
