package com.prirovan.connector.sdk.logging;

import timber.log.Timber;

/**
 * The connector's log: each call goes straight to Timber, whose trees ({@link ConsoleLoggingTree},
 * {@link FileLoggingTree}) pick the targets. Kept one call deep: the console tree finds the caller at a fixed depth.
 */
public final class C1Logger {

    private C1Logger() {
    }

    public static void verbose(String message) {
        // Called with no format arguments, so Timber leaves the message unformatted: a '%' in it
        // stays as written.
        Timber.v(message);
    }

    public static void debug(String message) {
        Timber.d(message);
    }

    public static void info(String message) {
        Timber.i(message);
    }

    public static void warn(String message) {
        Timber.w(message);
    }

    public static void error(String message) {
        Timber.e(message);
    }

    public static void error(String message, Throwable throwable) {
        // Timber takes the throwable first. An empty message logs the stack trace alone.
        Timber.e(throwable, message);
    }

    public static void error(int errorCode, String message) {
        // The code goes in brackets before the text: 42 and "Timeout" log "[42] Timeout".
        Timber.e("[" + errorCode + "] " + message);
    }
}
