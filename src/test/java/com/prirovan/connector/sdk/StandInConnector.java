package com.prirovan.connector.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.remoting.ApiResponseStatus;
import com.prirovan.connector.sdk.remoting.WebService;
import com.prirovan.connector.sdk.remoting.WebServiceCallback;
import com.prirovan.connector.sdk.remoting.WebServiceException;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import standin.c1.C1StandIn;

/**
 * A connector as an app makes it, pointed at a fresh C1 stand-in on this machine.
 */
final class StandInConnector {

    final C1StandIn standIn;
    final C1ConnectorSettings settings;
    final C1Connector connector;
    final Context context = RuntimeEnvironment.getApplication();

    StandInConnector() throws Exception {
        this(new C1ConnectorSettings());
    }

    StandInConnector(C1ConnectorSettings settings) throws Exception {
        standIn = new C1StandIn(0);
        this.settings = settings;
        settings.setApiBaseUrl(standIn.url("api"));
        settings.setCipBaseUrl(standIn.url("cip"));
        settings.setAppId("no.handballwoche.areader");
        settings.setStoreId("handballwoche");
        settings.setOrigin("app");
        // Time sync stays off here; C1TimeTest covers it.
        settings.setNtpTimeSync(false);
        // the web service is made once per process: each test gets its own
        Field instance = WebService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // This has to happen before the connector below is built, or that connector would use a
        // web service made for an earlier test.
        instance.set(null, null);
        connector = new C1Connector(context, settings);
    }

    /** Collects a call's outcome; {@link #await} runs the main looper until it comes. */
    static final class Result<T> implements WebServiceCallback<T> {
        ApiResponseStatus status;
        T data;
        Exception failure;
        boolean canceled;
        private boolean done;

        @Override
        public void onSuccess(ApiResponseStatus status, T data) {
            this.status = status;
            this.data = data;
            done = true;
        }

        @Override
        public void onCancel() {
            canceled = true;
            done = true;
        }

        @Override
        public void onFailure(Exception e) {
            failure = e;
            done = true;
        }

        Result<T> await() throws InterruptedException {
            // Up to 1000 rounds, about 10 s. Idling the main looper delivers callbacks posted
            // there, and the sleep gives network threads time to answer.
            for (int i = 0; i < 1000 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!done) Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return this;
        }

        T ok() throws InterruptedException {
            await();
            // onFailure leaves status null, so a failed call stops here with its exception in the
            // message.
            assertTrue("failed: " + failure, status == ApiResponseStatus.OK);
            return data;
        }

        /** @return the HTTP status of the failure */
        int refused() throws InterruptedException {
            await();
            // A success leaves failure null, and the message then shows the status that came back.
            assertTrue("not refused: " + status, failure instanceof WebServiceException);
            return ((WebServiceException) failure).status;
        }
    }
}
