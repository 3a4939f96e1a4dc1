package com.prirovan.connector.sdk.ntp.mutime;

import android.content.Context;
import android.os.SystemClock;

/**
 * The true time, once {@link Ntp} has measured it: kept as offsets from the device's uptime, so that a change
 * of the system clock does not move it; with disk caching it survives the app.
 */
public final class MuTime {

    private static TimeData timeData;
    private static TimeDataStore diskCache;

    private MuTime() {
    }

    public static synchronized boolean diskCacheEnabled() {
        return diskCache != null;
    }

    public static synchronized void enableDiskCaching(Context context) {
        diskCache = new TimeDataStore(context);
        // Time data already held in memory wins over the disk copy.
        if (timeData == null) {
            timeData = diskCache.load();
        }
    }

    public static synchronized boolean hasTheTime() {
        return timeData != null;
    }

    /**
     * @return the true time in milliseconds since the epoch
     */
    public static synchronized long now() throws MissingTimeDataException {
        if (timeData == null) {
            throw new MissingTimeDataException("No time data: synchronize with an NTP server first");
        }
        // Based on uptime, not the system clock. For example, uptime 3,000 and offset 8,500 give
        // 11,500.
        return SystemClock.elapsedRealtime() + timeData.getUptimeOffset();
    }

    /**
     * Keeps a measured offset of the true time from the system clock.
     */
    static synchronized void setClockOffset(long clockOffset) {
        // For example, system clock 10,000 and offset 500 give a true time of 10,500. At uptime
        // 2,000 the uptime offset is 8,500.
        long trueTime = System.currentTimeMillis() + clockOffset;
        timeData = new TimeData.Builder()
                .systemClockOffset(clockOffset)
                .uptimeOffset(trueTime - SystemClock.elapsedRealtime())
                .build();
        // Written only if disk caching was enabled before this measurement.
        if (diskCache != null) {
            diskCache.save(timeData);
        }
    }
}
