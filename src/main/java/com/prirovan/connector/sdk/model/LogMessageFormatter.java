package com.prirovan.connector.sdk.model;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a log message into the JSON record that a log file holds.
 */
public final class LogMessageFormatter {

    /**
     * Indexed by android.util.Log priority, 2 (VERBOSE) to 7 (ASSERT). 0 and 1 give "", and any
     * other priority is written as its number.
     */
    private static final String[] LEVELS = {"", "", "VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT"};

    private LogMessageFormatter() {
    }

    public static JSONObject getJson(Context context, int priority, String message) {
        JSONObject json = new JSONObject();
        try {
            // A new formatter on each call, because SimpleDateFormat is not thread-safe.
            json.put("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT).format(new Date()));
            json.put("level", priority >= 0 && priority < LEVELS.length ? LEVELS[priority] : String.valueOf(priority));
            json.put("app", context.getPackageName());
            // A null message leaves the key out, because JSONObject.put drops null values.
            json.put("message", message);
        } catch (JSONException e) {
            // the keys are never null: nothing to do
        }
        return json;
    }
}
