package com.velrotor.reader.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.SystemClock;

import com.velrotor.reader.base.ContextHolder;

/**
 * The device's network: whether there is one, and of which type.
 */
public final class NetworksUtility {

    /**
     * Both the wake lock's timeout and the Wi-Fi wait use this value: 30 seconds.
     */
    private static final long WAKE_LOCK_WIFI_WAIT = 30_000;

    private NetworksUtility() {
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) ContextHolder.instance.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no active network. Callers treat that as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected();
    }

    public static boolean noNetworkAvailable() {
        return !isNetworkAvailable();
    }

    /** @return the {@link ConnectivityManager} type of the connected network, -1 when there is none */
    public static int getConnectionType() {
        NetworkInfo network = activeNetwork();
        // The result is one of the ConnectivityManager.TYPE_* constants, or -1 when nothing is
        // connected.
        return network != null && network.isConnected() ? network.getType() : -1;
    }

    public static boolean isWifiConnected() {
        return getConnectionType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Waits up to that long for Wi-Fi. @return whether it is connected */
    public static boolean waitForWifi(long millis) {
        long end = SystemClock.elapsedRealtime() + millis;
        // This polls every 250 ms and stops as soon as Wi-Fi is up. The wait can overrun millis by
        // one sleep.
        while (!isWifiConnected() && SystemClock.elapsedRealtime() < end) {
            SystemClock.sleep(250);
        }
        // Checking once more counts a connection that arrived during the last sleep.
        return isWifiConnected();
    }

    /** Keeps the device awake, so that Wi-Fi comes up, while waiting for it. */
    public static boolean waitForWifiWithFullWakeLock(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The lock is partial: it keeps the CPU running, not the screen.
        PowerManager.WakeLock wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "reader:wifi");
        // The timeout releases the lock by itself after 30 s, even if nothing else does.
        wakeLock.acquire(WAKE_LOCK_WIFI_WAIT);
        try {
            return waitForWifi(WAKE_LOCK_WIFI_WAIT);
        } finally {
            // The timed lock may already have run out, and releasing a lock that is not held
            // throws.
            if (wakeLock.isHeld()) wakeLock.release();
        }
    }
}
