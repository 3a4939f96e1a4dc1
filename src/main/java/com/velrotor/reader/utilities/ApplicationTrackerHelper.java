/*
 * Lazily created singleton that counts start calls minus stop calls and forwards start and stop
 * events to TrackingUtilities after TRACKING_DELAY milliseconds on a Handler. A stop event is
 * posted only when the count drops to zero, and it is cancelled if a start arrives before the
 * delay runs out, so a quick stop then start sends no stop. The last tracked version code is read
 * from preferences once, at construction.
 */
package com.velrotor.reader.utilities;

import android.os.Handler;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;

public class ApplicationTrackerHelper {

    /**
     * Milliseconds passed to postDelayed for both start and stop events.
     */
    public static final int TRACKING_DELAY = 2000;

    private static ApplicationTrackerHelper instance = null;
    private volatile int runningCount = 0;

    private final Handler handler;
    /**
     * Final and read only once, so later starts in the same process still compare against this
     * value even after the new code is saved. A stored 0 makes every start in that process report
     * firstEverStart.
     */
    private final int latestTrackedVersionCode;
    private Runnable pendingStopTask;

    private ApplicationTrackerHelper() {
        // The no-argument Handler binds to the Looper of the calling thread, so the first
        // getInstance call needs a thread that has one.
        handler = new Handler();
        latestTrackedVersionCode = ReaderPreferenceUtilities.getPreferencesInt("latest_tracked_version_code", 0);
    }

    public static ApplicationTrackerHelper getInstance() {
        // Checked again inside the lock so that two threads racing on the first call create only
        // one instance.
        if (instance == null) {
            synchronized (ApplicationTrackerHelper.class) {
                if (instance == null) {
                    instance = new ApplicationTrackerHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Only notifies when no start is outstanding. It also clears any negative count left by
     * unmatched stops.
     */
    public void applicationDestroyed() {
        if (!isRunning()) {
            runningCount = 0;
            TrackingUtilities.INSTANCE.applicationDestroyed();
        }
    }

    public void applicationStarted(final AbstractTracker.StartingMethods startingMethod) {
        final boolean firstEverStart = latestTrackedVersionCode == 0;
        final int versionCode = Application.getVersionCode();
        final boolean versionChanged = latestTrackedVersionCode != versionCode;

        if (versionChanged) {
            ReaderPreferenceUtilities.applyPreferenceValue("latest_tracked_version_code", versionCode);
        }

        runningCount++;

        // Cancels a stop still waiting out its delay, so the stop is never reported.
        if (pendingStopTask != null) {
            handler.removeCallbacks(pendingStopTask);
        }

        // Start runnables are not stored, so they cannot be cancelled, and each call posts its own
        // start event.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TrackingUtilities.INSTANCE.applicationStarted(firstEverStart, startingMethod, versionChanged);
            }
        }, TRACKING_DELAY);
    }

    public void applicationStopped() {
        // Unmatched stops can push the count below zero, and the reset below clamps it back to 0.
        runningCount--;
        if (!isRunning()) {
            runningCount = 0;
            //postpone the actual applicationStopped event
            if (pendingStopTask != null) {
                handler.removeCallbacks(pendingStopTask);
            }
            // Replaces any earlier pending stop, so only the most recent one can fire.
            pendingStopTask = new Runnable() {
                @Override
                public void run() {
                    TrackingUtilities.INSTANCE.applicationStopped();
                }
            };
            handler.postDelayed(pendingStopTask, TRACKING_DELAY);
        }
    }

    public boolean isRunning() {
        return runningCount > 0;
    }

}
