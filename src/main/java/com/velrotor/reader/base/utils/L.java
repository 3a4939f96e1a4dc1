package com.velrotor.reader.base.utils;

import android.util.Log;

/**
 * The reader's log; verbose messages only when {@link #isVerboseLogging} is on.
 */
public final class L {

    /**
     * This is one switch for the whole process. Turning it on enables both v() and isLog().
     */
    public static boolean isVerboseLogging = false;

    private L() {
    }

    /** @return whether the debug output (web page consoles and the like) is logged too */
    public static boolean isLog() {
        return isVerboseLogging;
    }

    public static void v(String tag, String message) {
        // Only verbose output depends on the switch.
        if (isVerboseLogging) Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        // Debug, warning and error messages are always logged.
        Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
