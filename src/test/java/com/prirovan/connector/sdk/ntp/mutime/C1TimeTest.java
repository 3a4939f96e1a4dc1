/*
 * Tests C1ConnectorTimeProvider and the Ntp helper it reads from, using an SntpStandIn on the
 * local host. Ntp keeps its port and its result as static state, so a successful
 * performNtpAlgorithm changes what a provider created earlier returns. The provider serves the
 * system clock until a sync has succeeded. The last test checks that TimeDataPreserver, on the
 * time-change and boot broadcasts, keeps the offsets that a TimeDataStore holds.
 */
package com.prirovan.connector.sdk.ntp.mutime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.prirovan.connector.sdk.C1Connector;
import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.ntp.C1ConnectorTimeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ntp.SntpStandIn;

/**
 * The connector's trusted time: the system clock while no NTP server answers, the NTP time once one has.
 */
@RunWith(RobolectricTestRunner.class)
public class C1TimeTest {

    private static final long HOUR = 3_600_000;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Allows up to a second between the two readings, which are taken moments apart.
     */
    private static void assertNear(long expected, long actual) {
        assertTrue(expected + " != " + actual, Math.abs(expected - actual) < 1000);
    }

    @Test
    public void theTimeComesFromNtpWhenAServerAnswers() throws Exception {
        C1ConnectorSettings settings = new C1ConnectorSettings();
        settings.setApiBaseUrl("http://127.0.0.1:9/api");
        settings.setCipBaseUrl("http://127.0.0.1:9/cip");
        settings.setDisableBillingClientFeatures(true);
        // setNtpTimeSync is not called here, unlike in a connector built only for logging.
        C1ConnectorTimeProvider time = new C1Connector(context, settings).getTimeProvider();

        // the time servers it names can't be reached here: each call tries again, and the system clock serves
        assertFalse(time.synchronizeTimeIfNeeded());
        assertFalse(time.synchronizeTimeIfNeeded());
        assertFalse(time.isSynchronized());
        assertNull(time.getLastSuccessfulTimeSync());
        assertNear(System.currentTimeMillis(), time.getTime().getTime());

        SntpStandIn server = new SntpStandIn(HOUR, 1);
        // Ntp.port is static, so every later Ntp query in this process goes to this server's port.
        Ntp.port = server.port();
        assertTrue(Ntp.performNtpAlgorithm(1000, Ntp.resolveMultipleNtpHosts(1000, new String[]{"unknown.invalid", "127.0.0.1"})));
        server.stop();

        assertTrue(time.isSynchronized());
        assertNear(System.currentTimeMillis() + HOUR, time.getTime().getTime());
        // The time runs one hour ahead while the offset is minus one hour, so the offset is system
        // time minus NTP time: now - (now + HOUR) = -HOUR.
        assertNear(-HOUR, time.getTimeOffset());

        // With syncing turned off, getTime serves the system clock again even though a sync
        // exists.
        time.setShouldSyncTime(false);
        assertNear(System.currentTimeMillis(), time.getTime().getTime());
    }

    @Test
    public void aRefusingServerGivesNoTime() throws Exception {
        SntpStandIn refusing = new SntpStandIn(HOUR, 0);
        Ntp.port = refusing.port();
        assertFalse(Ntp.performNtpAlgorithm(1000, Ntp.resolveMultipleNtpHosts(1000, new String[]{"127.0.0.1"})));
        refusing.stop();
    }

    @Test
    public void theTrueTimeSurvivesAClockChange() {
        TimeDataStore store = new TimeDataStore(context);
        long trueTime = System.currentTimeMillis() + HOUR;
        // Saves a system clock offset of one hour and an uptime offset that gives trueTime when
        // added to elapsedRealtime.
        store.save(new TimeData.Builder().systemClockOffset(HOUR).uptimeOffset(trueTime - SystemClock.elapsedRealtime()).build());

        // A time-change broadcast keeps the one-hour clock offset, and a boot-completed broadcast
        // keeps the saved uptime offset.
        new TimeDataPreserver(store).onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
        assertNear(HOUR, store.load().getSystemClockOffset());
        new TimeDataPreserver(store).onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNear(trueTime - SystemClock.elapsedRealtime(), store.load().getUptimeOffset());
    }
}
