/*
 * Saves and loads TimeData as two long values in a private shared-preferences file.
 */
package com.prirovan.connector.sdk.ntp.mutime;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps {@link TimeData} in the shared preferences, so that it survives the app.
 */
public class TimeDataStore {
    private static final String SYSTEM_CLOCK_OFFSET = "system_clock_offset";
    private static final String UPTIME_OFFSET = "uptime_offset";

    private final SharedPreferences preferences;

    public TimeDataStore(Context context) {
        preferences = context.getSharedPreferences("com.prirovan.connector.sdk.mutime", Context.MODE_PRIVATE);
    }

    public TimeData load() {
        // Both keys are needed; if either is missing, load returns null, and MuTime then reports
        // that it has no time.
        if (!preferences.contains(SYSTEM_CLOCK_OFFSET) || !preferences.contains(UPTIME_OFFSET)) {
            return null;
        }
        return new TimeData.Builder()
                .systemClockOffset(preferences.getLong(SYSTEM_CLOCK_OFFSET, 0))
                .uptimeOffset(preferences.getLong(UPTIME_OFFSET, 0))
                .build();
    }

    public void save(TimeData timeData) {
        // Both offsets are written in one edit and committed synchronously, so they are stored
        // together before save returns.
        preferences.edit()
                .putLong(SYSTEM_CLOCK_OFFSET, timeData.getSystemClockOffset())
                .putLong(UPTIME_OFFSET, timeData.getUptimeOffset())
                .commit();
    }
}
