/*
 * Routes SDK log messages and debug toasts to Android's Log and Toast, gated by log settings held
 * in one static field. Until setConnectorSettings has been given non-null settings whose log
 * settings report enabled, every call here does nothing.
 */
package com.prirovan.connector.sdk.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.prirovan.connector.sdk.model.C1ConnectorSettings;

public final class Debug {

    /**
     * Shared by all callers of this class; replacing it changes the behaviour of every later call.
     */
    private static C1ConnectorSettings settings;
    private static final String LOG_TAG = "ConnectorSdk";

    private Debug() {
    }

    public static void debug(String message) {
        if (settings != null)
            if (settings.getC1LogSettings().isEnabled()) {
            }
    }

    public static void error(String message) {
        // Delegates with a null throwable, so Log.e writes only the message, without a stack
        // trace.
        error(message, null);
    }

    public static void error(String message, Throwable exception) {
        if (settings != null)
            if (settings.getC1LogSettings().isEnabled()) {
                Log.e(LOG_TAG, message, exception);
            }
    }

    public static void info(String message) {
        if (settings != null)
            if (settings.getC1LogSettings().isEnabled()) {
                Log.i(LOG_TAG, message);
            }
    }

    /**
     * Must be called before any logging can produce output; passing null switches all output off
     * again.
     */
    public static void setConnectorSettings(C1ConnectorSettings settings) {
        Debug.settings = settings;
    }

    public static void toast(Context context, String message) {
        // Uses the short toast duration by default.
        toast(context, message, true);
    }

    public static void toast(Context context, String message, boolean shortDuration) {
        // A null context is ignored rather than passed to Toast.makeText.
        if (context == null || settings == null)
            return;

        if (settings != null)
            if (settings.getC1LogSettings().isEnabled()) {
                Toast.makeText(context, message, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            }
    }

    public static void verbose(String message) {
        if (settings != null)
            if (settings.getC1LogSettings().isEnabled()) {
            }
    }

    public static void warning(String message) {
        warning(message, null);
    }

    public static void warning(String message, Throwable exception) {
        if (settings != null)
            if (settings.getC1LogSettings().isEnabled()) {
                Log.w(LOG_TAG, message, exception);
            }
    }
}
