/*
 * Schedules a wake-up alarm and, when it fires, fetches provisional catalog listings and may start
 * a download of the first one. startAlarm works out the next run time in Copenhagen time and posts
 * a broadcast PendingIntent that targets this receiver. onReceive injects the repository and auth
 * manager, then builds an Rx chain on the io scheduler: it holds a partial wake lock and a Wi-Fi
 * lock, waits for a usable network, fetches provisionals, and releases both locks once the chain
 * ends. configureAlarm arms the alarm only when the auto-download preference is on and the device
 * runs below Lollipop.
 */
package com.velrotor.reader.base.network;

import android.accounts.NetworkErrorException;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class AutoDownloadReceiver extends WakefulBroadcastReceiver {

    private static final String logTag = AutoDownloadReceiver.class.getSimpleName();

    public static final String AUTO_DOWNLOAD = "com.velrotor.reader.AUTO_DOWNLOAD";
    public static final String AUTO_DOWNLOAD_MINUTES = "com.velrotor.reader.AUTO_DOWNLOAD_MINUTES";

    public static final int SECONDS_IN_A_DAY = 24 * 60 * 60;
    /**
     * Candidate run hours in ascending order; the scheduler picks the first entry strictly greater
     * than the current hour, and index 0 doubles as the wrap-around hour for the next day.
     */
    public static final int[] HOURS = {0, 1, 2, 3, 4, 5, 6};
    @Inject KioskRepository kioskRepository;
    @Inject AuthenticateManager authenticateManager;

    public static void startAlarm(Context context, boolean nextDay) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calculateNextAlarmTime(context, nextDay), createAlarmPendingIntent(context));
    }

    /**
     * Returns epoch millis for the next run: a slot in the early-morning hours with a fixed
     * per-install minute, or two minutes from now when the frenzy resource flag is set.
     */
    private static long calculateNextAlarmTime(Context context, boolean nextDay) {
        final ContextHolder contextHolder = ContextHolder.Companion.getInstance();
        final Calendar calendar = Calendar.getInstance();
        // Hour and minute fields below are read and set in this zone, so the run hour does not
        // follow the device's own time zone.
        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        calendar.setTimeInMillis(System.currentTimeMillis());

        final AppResources appResources = contextHolder.appResources;
        if (!appResources.getBoolean(R.bool.auto_download_frenzy)) {

            final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            // Stays at hour 0 when no later entry exists. For example, at 22:15 the loop finds
            // nothing above 22; at 03:40 it picks 4.
            int nextRunHour = HOURS[0];
            for (int hour : HOURS) {
                if (currentHour < hour) {
                    nextRunHour = hour;
                    break;
                }
            }
            // A stored value of -1 means unset. A random minute from 0 to 29 is then drawn once
            // and saved, so later alarms keep the same minute offset.
            int minutes = ReaderPreferenceUtilities.getPreferencesInt(AUTO_DOWNLOAD_MINUTES, -1);
            if (minutes < 0) {
                minutes = new Random().nextInt(30);
                ReaderPreferenceUtilities.applyPreferenceValue(AUTO_DOWNLOAD_MINUTES, minutes);
                L.d(logTag, "Auto download minutes set to " + minutes);
            }
            calendar.set(Calendar.HOUR_OF_DAY, nextRunHour);
            calendar.set(Calendar.MINUTE, minutes);
            calendar.set(Calendar.SECOND, 0);
            // Rolls over to hour 0 of the next day. For example, at 22:15 with minute 17, the
            // calendar is first set to today 00:17 and then moved 86400 seconds ahead to tomorrow
            // 00:17. With nextDay true at 02:00, the same step also gives tomorrow 00:17.
            if (nextRunHour == HOURS[0] || nextDay) {
                calendar.set(Calendar.HOUR_OF_DAY, HOURS[0]);
                calendar.set(Calendar.MINUTE, minutes);
                calendar.add(Calendar.SECOND, SECONDS_IN_A_DAY);
            }
        } else {
            // Frenzy mode ignores both nextDay and the stored minute and simply fires two minutes
            // after now.
            calendar.add(Calendar.MINUTE, 2);
        }
        // The formatted time is used only for the debug log; the returned millis come straight
        // from the calendar.
        final SimpleDateFormat sdf = new SimpleDateFormat(appResources.getString(R.string.datetime), Locale.getDefault());
        L.d(logTag, appResources.getString(R.string.log_debug_auto_download_alarm_time, sdf.format(calendar.getTime())));

        return calendar.getTimeInMillis();
    }

    private static PendingIntent createAlarmPendingIntent(Context context) {
        Intent intent = new Intent(context, AutoDownloadReceiver.class);
        intent.setAction(AUTO_DOWNLOAD);

        // Request code 0 and the fixed action make every call return a matching PendingIntent. A
        // new set() therefore replaces the earlier alarm, and cancelAlarms can find it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void cancelAlarms(Context context) {
        final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancels by rebuilding an equal PendingIntent; it matches only alarms created through
        // createAlarmPendingIntent.
        alarmManager.cancel(createAlarmPendingIntent(context));
    }

    public static void configureAlarm(Context context) {
        // When the user has never set the preference, the default comes from a boolean resource.
        final boolean useAutoDownload = ReaderPreferenceUtilities.getPreferenceBoolean("com.velrotor.reader.use_auto_download",
                ContextHolder.Companion.getInstance().appResources.getBoolean(R.bool.auto_download_default_value));
        if (!useAutoDownload)
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)  {
            startAlarm(context, false);
        }
    }

    public static PowerManager.WakeLock createPartialWakeLock(Context context) {
        // The lock is only created here; onReceive acquires it with a one-hour timeout.
        return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
    }

    public static WifiManager.WifiLock createWifiLock(Context context) {
        final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Uses full Wi-Fi mode below Honeycomb MR1 and high-performance mode from then on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
            return wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, logTag);
        else
            return wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, logTag);
    }

    @Override
    public void onReceive(Context _context, Intent intent) {
        // The asynchronous chain keeps the application context rather than the receiver's own
        // context.
        final Context context = _context.getApplicationContext();
        final PowerManager.WakeLock wakeLock = createPartialWakeLock(_context);
        final WifiManager.WifiLock wifiLock = createWifiLock(_context);
        final Application app = (Application) context.getApplicationContext();
        // Must run before the chain is built, because kioskRepository.getProvisionals() is called
        // while the chain is being assembled; without injection that field would still be null.
        CoreComponentWrapper.Companion.getCoreComponent(app).inject(this);

        // subscribeOn(io) runs this body, including the blocking network waits, off the caller's
        // thread. An error emitted here skips the fetch and reaches the logging error handler.
        Completable.create(
                new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(CompletableEmitter emitter) throws NetworkErrorException {
                        L.d(logTag, "onReceive with intent " + intent.toString());
                        // The one-hour timeout caps how long the CPU is held even if the release
                        // step never runs.
                        wakeLock.acquire(TimeUnit.HOURS.toMillis(1));
                        wifiLock.acquire();

                        boolean needToAcquireWifiLock = true;
                        boolean isConnected = NetworksUtility.isNetworkAvailable();
                        final int connectionType = NetworksUtility.getConnectionType();
                        // Extra waiting happens only when there is no connection or the connection
                        // is neither Wi-Fi nor Ethernet.
                        if (!isConnected || (connectionType != ConnectivityManager.TYPE_WIFI && connectionType != ConnectivityManager.TYPE_ETHERNET))
                        {
                            if (NetworksUtility.isWifiConnected())
                            {
                                needToAcquireWifiLock = false;
                            }
                            else
                            {
                                L.d(logTag, "Waiting for WiFi.");
                                // Waits for Wi-Fi with a bound of 5000 in that method's units; if
                                // the wait fails, the fallback below keeps a full wake lock while
                                // it waits.
                                needToAcquireWifiLock = !NetworksUtility.waitForWifi(5000);
                                if (needToAcquireWifiLock)
                                    L.d(logTag, "No WiFi connection, trying with full wake lock!");
                            }
                            if (needToAcquireWifiLock)
                                NetworksUtility.waitForWifiWithFullWakeLock(context);
                        }
                        // Connectivity is checked again after the waits, because the first check
                        // may be out of date.
                        isConnected = NetworksUtility.isNetworkAvailable();

                        // Proceeds on any connection except mobile; mobile is allowed only when
                        // the download_on_mobile_network preference is true. Otherwise a
                        // NetworkErrorException ends the chain without fetching.
                        if (isConnected && (NetworksUtility.getConnectionType() != ConnectivityManager.TYPE_MOBILE || ReaderPreferenceUtilities.getPreferenceBoolean("download_on_mobile_network"))) {
                            emitter.onComplete();
                        } else {
                            emitter.onError(new NetworkErrorException());
                        }
                    }
                })
                .andThen(kioskRepository.getProvisionals())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doAfterTerminate(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        // Each lock is released only while it is still held; the wake lock may
                        // already have lapsed after its one-hour timeout.
                        if (wakeLock != null && wakeLock.isHeld())
                            wakeLock.release();
                        if (wifiLock != null && wifiLock.isHeld())
                            wifiLock.release();
                    }
                })
                .subscribe(
                        provisional -> {
                            // Only the first provisional item is looked at; an empty list ends the
                            // run without any download.
                            List<ProvisionalKt.ProvisionalItem> provisionalItems = provisional.getProvisionalItems();
                            if (!provisionalItems.isEmpty()) {

                                ProvisionalKt.ProvisionalItem provisionalItem = provisionalItems.get(0);

                                // An item qualifies if DownloadUtil.isLaterThanNow accepts it or
                                // it is flagged as able to replace an existing catalog.
                                if (DownloadUtil.isLaterThanNow(provisionalItem) || provisionalItem.getCanThisReplaceAnExistingCatalog()) {
                                    final DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();
                                    final AbstractCatalogData catalog = databaseHelper.getCatalog(provisionalItem.getCustomer(), provisionalItem.getCatalog());
                                    // Downloads when no stored catalog matches the item's customer
                                    // and catalog, or when the stored one is missing files.
                                    if (catalog == null || !catalog.checkAllFilesExist()) {
                                        AutoDownloadReceiverKt.Companion.startDownload(authenticateManager,
                                                provisionalItem, context);
                                    }
                                }
                            }

                        },
                        e -> L.e(logTag, e.getMessage(), e)
                );
    }

}
