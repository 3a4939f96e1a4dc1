package com.prirovan.connector.sdk.ntp;

import java.util.Date;

/**
 * The time the connector signs its requests with: NTP-synchronised when enabled, else the system's.
 */
public interface C1ConnectorTimeProvider {

    interface TimeSyncCallback {
        void onFinish(boolean synced, Date date);
    }

    Date getLastSuccessfulTimeSync();

    Date getSyncedTime();

    Date getSystemTime();

    Date getTime();

    /**
     * A boxed Long, unlike the other getters: unboxing it without a null check can throw.
     */
    Long getTimeOffset();

    boolean isSynchronized();

    boolean isTimeSyncEnabled();

    void setShouldSyncTime(boolean shouldSyncTime);

    void stopSynchronization();

    void synchronizeTime(TimeSyncCallback callback);

    boolean synchronizeTimeIfNeeded();
}
