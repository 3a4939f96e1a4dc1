/*
 * Static accessors for the reader's settings file, which they look up again from ContextHolder's
 * context on each call. The set and remove methods write with commit, which blocks until the value
 * is on disk. The apply variants return at once and write in the background.
 */
package com.velrotor.reader.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.base.ContextHolder;

/**
 * The reader's settings, in the preferences file {@link ReaderPreferences#APP_PREFERENCES_NAME}.
 */
public final class ReaderPreferenceUtilities {

    private ReaderPreferenceUtilities() {
    }

    /**
     * Android caches SharedPreferences per file name, so this repeated lookup returns the same
     * instance each time.
     */
    private static SharedPreferences preferences() {
        return ContextHolder.instance.getContext()
                .getSharedPreferences(ReaderPreferences.APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getPreferenceBoolean(String key) {
        return getPreferenceBoolean(key, false);
    }

    public static boolean getPreferenceBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    /**
     * A missing key reads as null, so callers must handle null.
     */
    public static String getPreferencesString(String key) {
        return getPreferencesString(key, null);
    }

    public static String getPreferencesString(String key, String defaultValue) {
        // getString throws ClassCastException when the key holds a value that is not a string.
        return preferences().getString(key, defaultValue);
    }

    public static int getPreferencesInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public static void setPreferenceValue(String key, String value) {
        // commit blocks the calling thread for the disk write and reports success, which is
        // ignored here.
        preferences().edit().putString(key, value).commit();
    }

    public static void setPreferenceValue(String key, boolean value) {
        preferences().edit().putBoolean(key, value).commit();
    }

    public static void setPreferenceValue(String key, int value) {
        preferences().edit().putInt(key, value).commit();
    }

    /** Like setPreferenceValue, written in the background. */
    public static void applyPreferenceValue(String key, boolean value) {
        // Suits the main thread, because the disk write does not block the caller.
        preferences().edit().putBoolean(key, value).apply();
    }

    public static void applyPreferenceValue(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static void removePreferenceKey(String key) {
        preferences().edit().remove(key).commit();
    }
}
