/*
 * Robolectric tests of a connector built on the application context with fixed settings. They
 * cover the device id, the session mode across restarts, the rule that the network security header
 * needs a key and a secret, what sign-out clears and keeps, and rejection of tracking events that
 * lack mandatory values. A new connector built on the same context stands in for an app restart,
 * so these checks show what the connector keeps in storage.
 */
package com.prirovan.connector.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.prirovan.connector.sdk.exception.PreferencesException;
import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.model.UserModel;
import com.prirovan.connector.sdk.model.entity.TrackEntity;
import com.prirovan.connector.sdk.remoting.ApiResponseStatus;
import com.prirovan.connector.sdk.remoting.C1ConnectorSessionMode;
import com.prirovan.connector.sdk.remoting.WebServiceCallback;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The connector as an app sets it up: settings, the stored user model, sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class C1ConnectorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Both base URLs point at the loopback address, and this class starts no server. NTP time sync
     * and billing features are turned off, so building a connector needs no network.
     */
    static C1ConnectorSettings settings() {
        C1ConnectorSettings settings = new C1ConnectorSettings();
        settings.setApiBaseUrl("http://127.0.0.1:9/api");
        settings.setCipBaseUrl("http://127.0.0.1:9/cip");
        settings.setAppId("no.handballwoche.areader");
        settings.setStoreId("store");
        settings.setNtpTimeSync(false);
        settings.setDisableBillingClientFeatures(true);
        return settings;
    }

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        C1Connector connector = new C1Connector(context, settings());
        String deviceId = connector.getUserModel().getDeviceId();
        assertEquals(24, deviceId.length()); // Base64 of the Android id's MD5

        // A second connector on the same context reads the same id, so the first id was stored
        // rather than made fresh each time.
        assertEquals(deviceId, new C1Connector(context, settings()).getUserModel().getDeviceId());

        // generateDeviceId swaps the stored id for one in a different format, as the length check
        // below shows.
        connector.generateDeviceId();
        assertNotEquals(deviceId, connector.getUserModel().getDeviceId());
        assertEquals(36, connector.getUserModel().getDeviceId().length()); // a random UUID
    }

    @Test
    public void sessionModeSurvivesARestart() {
        C1Connector connector = new C1Connector(context, settings());
        connector.setSessionServiceId("service-session");
        connector.getUserModel().setSessionId("global-session");
        // The anonymous settings object is discarded right away, yet the restarted connector
        // reports EXTERNAL. The test therefore relies on setSessionMode persisting the mode when a
        // context is set.
        new C1ConnectorSettings() {{ setContext(context); setSessionMode(C1ConnectorSessionMode.EXTERNAL); }};

        C1Connector restarted = new C1Connector(context, settings());
        assertEquals(C1ConnectorSessionMode.EXTERNAL, restarted.getSessionMode());
        assertEquals("internal", C1ConnectorSessionMode.INTERNAL.getValue());
        assertEquals("undefined", C1ConnectorSessionMode.UNDEFINED.getValue());

        // Setting a JSON web token is enough for a fresh connector to report JWT mode.
        restarted.setJSONWebToken("a.jwt.token");
        assertEquals(C1ConnectorSessionMode.JWT, new C1Connector(context, settings()).getSessionMode());
    }

    @Test
    public void networkSecurityHeaderNeedsKeyAndSecret() throws Exception {
        C1ConnectorSettings withoutSecret = settings();
        withoutSecret.setClientKey("key");
        withoutSecret.setEnableNetworkSecurityHeader(true);
        // A client key without a secret, plus the header switched on, makes the constructor throw
        // an unchecked exception with the SECURITY_API message.
        try {
            new C1Connector(context, withoutSecret);
            fail("a security header without a secret is accepted");
        } catch (RuntimeException e) {
            assertEquals(PreferencesException.Occasion.SECURITY_API.getValue(), e.getMessage());
        }

        C1Connector connector = new C1Connector(context, settings());
        try {
            // Enabling the header later on a connector that has no credentials throws the checked
            // PreferencesException instead.
            connector.enableNetworkSecurityHeader(true);
            fail("enabled without credentials");
        } catch (PreferencesException expected) {
        }

        C1ConnectorSettings withCredentials = settings();
        withCredentials.setClientKey("key");
        withCredentials.setClientSecret("secret");
        new C1Connector(context, withCredentials).enableNetworkSecurityHeader(true);
        // The flag is read back from the test's own settings object, so enabling changes the
        // settings instance passed in.
        assertTrue(withCredentials.isNetworkSecurityHeaderEnabled());
    }

    @Test
    public void signOutClearsTheSessionButKeepsTheTrackingId() throws Exception {
        C1Connector connector = new C1Connector(context, settings());
        UserModel user = connector.getUserModel();
        user.setUserId("user-1");
        user.setServiceId("service");
        connector.setLoginTicket("login-ticket");
        connector.setServiceTicket("service-ticket");
        connector.setSessionServiceId("service-session");
        connector.setTrackingId("tracking-1");
        connector.setJSONWebToken("a.jwt.token");
        // All seven fields are given, so the event is queued; the test below shows an event with
        // fewer is refused.
        connector.enqueueTrackingEvent("flavor", new TrackEntity.Event[]{
                TrackEntity.Event.URL.initValue("https://example.org/1"), TrackEntity.Event.ACTION.initValue("view"),
                TrackEntity.Event.ORIGIN.initValue("app"), TrackEntity.Event.CONTENT_ID.initValue("1"),
                TrackEntity.Event.CMS_ID.initValue("1"), TrackEntity.Event.DOC_TYPE.initValue("article"),
                TrackEntity.Event.CHANNEL.initValue("news")}, null);
        assertEquals(1, connector.getTrackEventBatch());

        AtomicReference<ApiResponseStatus> status = new AtomicReference<>();
        // The status is read right after the call without waiting, so this sign-out reports
        // through the callback before returning.
        connector.signOut(null, callback(status, null));

        assertEquals(ApiResponseStatus.OK, status.get());
        assertNull(user.getUserId());
        assertNull(connector.getLoginTicket());
        assertNull(user.getServiceTicket());
        assertNull(connector.getServiceSessionToken());
        // After sign-out the web token reads as an empty string, not null, unlike the other
        // cleared values.
        assertEquals("", connector.getJSONWebToken());
        assertNull(user.getServiceId());
        assertEquals(0, connector.getTrackEventBatch());
        // The tracking id survives sign-out, while the session mode falls back to UNDEFINED.
        assertEquals("tracking-1", connector.getTrackingId());
        assertEquals(C1ConnectorSessionMode.UNDEFINED, connector.getSessionMode());

        AtomicReference<Exception> failure = new AtomicReference<>();
        // A second sign-out with nothing to end fails with IllegalStateException. A null status
        // holder means an onSuccess call here would throw.
        connector.signOut(null, callback(null, failure));
        assertTrue(failure.get() instanceof IllegalStateException);

        // Deleting the connector storage clears what sign-out keeps: the tracking id, and the
        // device id on the same user model object.
        connector.deleteConnectorStorage();
        assertNull(connector.getTrackingId());
        assertNull(user.getDeviceId());
    }

    @Test
    public void aTrackingEventWithoutItsMandatoryValuesIsRefused() {
        C1ConnectorSettings settings = settings();
        settings.setTrackingFlushLimit(10);
        C1Connector connector = new C1Connector(context, settings);
        // Clearing storage first makes sure the queue starts empty, whatever earlier tests stored.
        connector.deleteConnectorStorage();
        try {
            connector.enqueueTrackingEvent("flavor", new TrackEntity.Event[]{TrackEntity.Event.ACTION.initValue("view")}, null);
            fail("an event without url is queued");
        } catch (PreferencesException e) {
            // The MANDATORY message is a format string; the missing field, "url", is filled into
            // it.
            assertEquals(String.format(PreferencesException.Occasion.MANDATORY.getValue(), "url"), e.getMessage());
        }
        assertEquals(0, connector.getTrackEventBatch());
        try {
            // The refused event left the queue empty, and flushing an empty queue throws as well.
            connector.flushTrackingEvents("flavor", null);
            fail("an empty queue is flushed");
        } catch (PreferencesException e) {
            assertNotNull(e.getMessage());
        }
    }

    /**
     * Wraps two holders into a callback: onSuccess stores the status, onFailure stores the
     * exception, and onCancel is ignored. Passing null for an outcome that is not expected makes
     * that path throw.
     */
    static <T> WebServiceCallback<T> callback(final AtomicReference<ApiResponseStatus> status,
                                              final AtomicReference<Exception> failure) {
        return new WebServiceCallback<T>() {
            @Override
            public void onSuccess(ApiResponseStatus s, T data) {
                status.set(s);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFailure(Exception e) {
                failure.set(e);
            }
        };
    }
}
