package com.prirovan.connector.sdk.ntp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.prirovan.connector.sdk.logging.C1Logger;
import com.prirovan.connector.sdk.ntp.mutime.MissingTimeDataException;
import com.prirovan.connector.sdk.ntp.mutime.MuTime;
import com.prirovan.connector.sdk.ntp.mutime.Ntp;

import java.net.InetAddress;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class C1ConnectorTimeProviderImpl implements C1ConnectorTimeProvider {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.GERMAN);
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.0000");

    private static String[] ntpServers = new String[] {"time.google.com", "time.apple.com", "pool.ntp.org"};
    private static int ntpTimeoutMillis = 5000;
    /**
     * 1000 * 60 * 60 * 24L = 86,400,000 ms, which is one day. The L on the last factor makes the
     * final product a long.
     */
    private static final Long syncIntervalMillis = 1000 * 60 * 60 * 24L;

    private final SharedPreferences prefs;
    private boolean timeSyncEnabled = true;
    private boolean syncInProgress = false;

    public C1ConnectorTimeProviderImpl(Context context) {
        // Caching is switched on only once. Later instances find it already enabled and skip this
        // call.
        if(!MuTime.diskCacheEnabled()) {
            MuTime.enableDiskCaching(context);
        }
        prefs = context.getSharedPreferences("com.prirovan.connector.sdk.timeprovider", Context.MODE_PRIVATE);
    }

    private boolean synchronizeIfStale() {
        // Calculate the initial time sync needed flag.
        // If there has been no previous sync an immediate sync is forced.
        // Otherwise sync depends on the previous synchronization timestamp and syncIntervalMillis value.
        long lastSyncMillis = prefs.getLong("last_time_sync", -1);
        // The stored value is -1 when no sync has happened or after stopSynchronization, and that
        // forces a sync. Example: a sync 25 h ago gives 90,000,000 > 86,400,000, so it syncs. If
        // the system clock is set earlier than the stored stamp, the difference is negative and no
        // sync runs.
        boolean isSyncNeeded = lastSyncMillis < 0 || (System.currentTimeMillis() - lastSyncMillis) > syncIntervalMillis;

        // A sync that is already running sends this call to the else branch. That branch returns
        // true without waiting for the running sync.
        if(isSyncNeeded && !syncInProgress) {
            syncInProgress = true;
            boolean synced = updateAndLogTime();
            syncInProgress = false;
            return synced;
        } else {
            Long syncedMillis = readSyncedTime();
            C1Logger.verbose("[synchronizeTimeIfNeeded] no sync required. Synced time: " + (syncedMillis != null ? dateFormat.format(syncedMillis) : "null"));
            C1Logger.verbose("[synchronizeTimeIfNeeded] current system time: " + dateFormat.format(getSystemTime()));
            // Returns true even when readSyncedTime gave null.
            return true;
        }
    }

    /**
     * Synchronize with NTP servers and log time
     */
    final boolean updateAndLogTime() {

        long startMillis = System.currentTimeMillis();

        C1Logger.verbose("[updateAndLogTime] start sync");
        boolean success = performNtpSync();
        long durationMillis = System.currentTimeMillis() - startMillis;

        C1Logger.verbose("[updateAndLogTime] success: " + success + " sync duration: " + decimalFormat.format(durationMillis / 1000f) + "s");
        C1Logger.verbose("[updateAndLogTime] current system time: " + dateFormat.format(getSystemTime()));
        C1Logger.verbose("[updateAndLogTime] current synced time: " + (getSyncedTime() == null ? "null" : dateFormat.format(getSyncedTime())));

        return success;
    }

    private boolean performNtpSync() {
        try {
            InetAddress[] addresses = Ntp.resolveMultipleNtpHosts(ntpTimeoutMillis, ntpServers);
            if (Ntp.performNtpAlgorithm(ntpTimeoutMillis, addresses)) {
                // The stamp is written only after a successful NTP run. A failure leaves the old
                // stamp in place, so the next staleness check tries again.
                saveLastSyncTime(System.currentTimeMillis());
                return true;
            }
        } catch (Exception e) {
            C1Logger.error("[updateTime] sync exception: " + e);
        }
        return false;
    }

    /**
     * Last time has been synced successfully
     *
     * @return Date or null if not synced yet.
     */
    @Nullable
    @Override
    public Date getLastSuccessfulTimeSync() {
        long lastSyncMillis = prefs.getLong("last_time_sync", -1);
        // A stored -1 maps to null, and so does 0. synchronizeIfStale treats 0 as a past sync
        // instead.
        return lastSyncMillis > 0 ? new Date(lastSyncMillis) : null;
    }

    /**
     * Provide time synchronized with NTP servers.
     *
     * @return Date or null if not synced yet.
     */
    @Nullable
    @Override
    public Date getSyncedTime() {
        Date time = null;
        Long millis = readSyncedTime();
        if(millis != null) {
            time = new Date(millis);
        }
        return time;
    }

    /**
     * System time.
     *
     * @return Date time
     */
    @NonNull
    @Override
    public Date getSystemTime() {
        return new Date();
    }

    /**
     * System or Synced Time.
     *
     * @return Date time
     */
    @NonNull
    @Override
    public Date getTime() {
        Date time = null;
        // When sync is disabled, this falls back to the system clock, even if a synced value is
        // still available.
        if(timeSyncEnabled && getSyncedTime() != null) {
            time = getSyncedTime();
        } else {
            time = getSystemTime();
        }
        return time;
    }

    /**
     * Time offset. Positive value indicates that system clock is faster than actual
     * synced time.
     *
     * @return Milliseconds or null if not synced yet.
     */
    @Nullable
    @Override
    public Long getTimeOffset() {
        Long offset = null;
        Date time = getSyncedTime();
        if(time != null) {
            // Example: a system clock at 12:00:00.500 and a synced time of 12:00:00.000 give +500
            // ms.
            offset = System.currentTimeMillis() - time.getTime();
        }
        logTimeOffset(offset, time);
        return offset;
    }

    /**
     * Synced time is available
     *
     * @return true or false
     */
    @Override
    public boolean isSynchronized() {
        boolean isSynced = false;
        if(timeSyncEnabled) {
            isSynced = getSyncedTime() != null;
        }
        return isSynced;
    }

    /**
     * Time sync is enabled
     *
     * @return true or false
     */
    @Override
    public boolean isTimeSyncEnabled() {
        return timeSyncEnabled;
    }

    /**
     * Time sync can be enabled or disabled
     */
    @Override
    public void setShouldSyncTime(boolean shouldSyncTime) {
        timeSyncEnabled = shouldSyncTime;
        // Disabling also clears the stamp. After sync is re-enabled, the next
        // synchronizeTimeIfNeeded runs a sync at once.
        if(!timeSyncEnabled) {
            stopSynchronization();
        }
    }

    /**
     * Stop synchronization and clear last sync date from time provider.
     */
    @Override
    public void stopSynchronization() {
        timeSyncEnabled = false;
        // -1 makes getLastSuccessfulTimeSync return null and makes the staleness check force a
        // sync.
        saveLastSyncTime(-1L);
        C1Logger.verbose("disable time sync");
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void synchronizeTime(TimeSyncCallback callback) {

        AsyncTask<Void, Void, Boolean> asyncTask = new BaseSyncTask(callback) {
            @Override
            protected Boolean doInBackground(Void... params) {
                // This syncs unconditionally. It ignores both the staleness check and
                // timeSyncEnabled.
                return updateAndLogTime();
            }
        };
        // The serial executor runs these tasks one after another, never concurrently with each
        // other.
        asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    /**
     * The job of this method is to assure that we have fresh time if possible.
     * It takes the following steps:
     * <ul>
     * <li>TimeSync has been enabled with {@link #setShouldSyncTime}</li>
     * <li>if previous time sync was stopped with {@link #stopSynchronization}</li>
     * <li>then sync with the NTP servers to force first sync</li>
     * <li>if last sync is more than a day ago</li>
     * <li>then sync with the NTP servers</li>
     * </ul>
     * If it's called in background please refer to {@link #synchronizeTimeIfNeededAsync}.
     *
     * @return true if the process succeeded
     */
    @WorkerThread
    @Override
    public boolean synchronizeTimeIfNeeded() {

        C1Logger.verbose("[synchronizeTimeIfNeeded] isTimeSyncEnabled: " + timeSyncEnabled);

        // When sync is disabled, this counts as success and contacts no server.
        return !timeSyncEnabled || synchronizeIfStale();
    }

    @SuppressLint("StaticFieldLeak")
    public void synchronizeTimeIfNeededAsync(TimeSyncCallback callback) {
        AsyncTask<Void, Void, Boolean> asyncTask = new BaseSyncTask(callback) {
            @Override
            protected Boolean doInBackground(Void... params) {
                return synchronizeTimeIfNeeded();
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Nullable
    private Long readSyncedTime() {

        Long millis = null;

        // Checked first, so the usual not-yet-synced case returns null without going through the
        // exception path.
        if(!MuTime.hasTheTime()) {
            return millis;
        }

        try {
            millis = MuTime.now();
        } catch (MissingTimeDataException e) {
            // A missing-data failure also yields null, the same result as never having synced.
            e.printStackTrace();
        }

        return millis;
    }

    /**
     * Logging for time diff and last synced time
     *
     * @param offset Time offset
     * @param time   Synced time
     */
    private void logTimeOffset(@Nullable Long offset, @Nullable Date time) {
        String offsetString = offset != null ? decimalFormat.format(offset / 1000f) : "null";
        String timeString = time != null ? dateFormat.format(time) : "null";
        C1Logger.verbose("Current system time: " + dateFormat.format(getSystemTime()));
        C1Logger.verbose("Current synced time: " + timeString + " (offset: " + offsetString + "s)");
    }

    private void saveLastSyncTime(Long millis) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_time_sync", millis);
        // commit writes synchronously, so a staleness check made right afterwards sees the new
        // stamp.
        editor.commit();
    }

    abstract class BaseSyncTask extends AsyncTask<Void, Void, Boolean> {

        private TimeSyncCallback callback;

        BaseSyncTask(TimeSyncCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread. callback must be non-null. The synced time is read after
            // the task ends and may be null.
            callback.onFinish(result, getSyncedTime());
        }
    }

}
