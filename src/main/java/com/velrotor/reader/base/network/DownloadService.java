/*
 * Runs DownloadManager's pending downloads on one worker thread. Start requests therefore queue
 * up, and two download loops never run at once. Each task stops the service for its own start id.
 */
package com.velrotor.reader.base.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.velrotor.reader.base.authenticate.AuthenticateManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

/**
 * Runs the pending issue downloads of {@link DownloadManager} in the background, then stops.
 */
public class DownloadService extends Service {

    @Inject
    AuthenticateManager authenticateManager;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                new DownloadManager().runPendingDownloads();
                // releases the wake lock of an auto download's startWakefulService
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
                // stopSelf with this id stops nothing while a newer start is queued, so later work
                // is not cut off.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
