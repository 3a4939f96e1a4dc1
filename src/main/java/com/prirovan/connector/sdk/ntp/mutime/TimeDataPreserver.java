package com.prirovan.connector.sdk.ntp.mutime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.prirovan.connector.sdk.logging.C1Logger;

/**
 * This {@link BroadcastReceiver} preserves the current TimeData to make it survive phone reboot,
 * by carefully monitoring the {@link Intent#ACTION_BOOT_COMPLETED} and {@link
 * Intent#ACTION_TIME_CHANGED} actions, updating and storing appropriately, and registering to the
 * OS events.
 * <p>
 * It's your business to register this {@link BroadcastReceiver}, by doing something like this, in
 * your {@link Application#onCreate()} callback:
 * <pre><tt>
 * IntentFilter intentFilter = new IntentFilter();
 * intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
 * intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
 * context.registerReceiver(new {@link TimeDataPreserver}(), intentFilter);
 * </tt></pre>
 *
 * @see MuTime
 */
@SuppressWarnings("WeakerAccess")
public final class TimeDataPreserver extends BroadcastReceiver {
    private TimeDataStore store;

    public TimeDataPreserver() {
        // required for auto instantiation of broadcast receiver
    }

    /**
     * The supplied {@link TimeDataStore} will be used for time data persistence.
     */
    public TimeDataPreserver(TimeDataStore store) {
        this.store = store;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // An instance created by the system through the no-argument constructor builds its store
        // on the first broadcast.
        if (this.store == null) this.store = new TimeDataStore(context);

        TimeData timeData = this.store.load();

        C1Logger.info("TimeDataPreserver [onReceive] action \"" + intent.getAction() + "\" detected. Repairing TimeData: " + (timeData == null));

        // With nothing stored there is nothing to repair, so nothing is saved.
        if (timeData == null) {
            return;
        }

        final long currentSystemTime = System.currentTimeMillis();
        final long currentUptime = SystemClock.elapsedRealtime();

        final TimeData.Builder repairedTimeDataBuilder = new TimeData.Builder(timeData);
        TimeData repairedTimeData;

        // Any other action matches no case and saves nothing.
        switch (intent.getAction()) {
            case Intent.ACTION_TIME_CHANGED:
                // The wall clock jumped but uptime did not, so the uptime anchor is kept and the
                // clock offset is recomputed. Example: uptime 10,000 + uptimeOffset 500 − clock
                // 9,000 = 1,500.
                repairedTimeData = repairedTimeDataBuilder
                        .systemClockOffset(currentUptime + timeData.getUptimeOffset() - currentSystemTime)
                        .build();
                store.save(repairedTimeData);
                break;

            case Intent.ACTION_BOOT_COMPLETED:
                // After a reboot, elapsedRealtime restarts near zero while the wall clock
                // continues. So the clock anchor is kept and the uptime offset is recomputed from
                // it.
                repairedTimeData = repairedTimeDataBuilder
                        .uptimeOffset(currentSystemTime + timeData.getSystemClockOffset() - currentUptime)
                        .build();
                store.save(repairedTimeData);
                break;
        }
    }
}
