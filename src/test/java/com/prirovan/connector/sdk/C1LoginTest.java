package com.prirovan.connector.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirovan.connector.sdk.StandInConnector.Result;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetLoginTicketResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetServiceTicketResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorSessionResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorTrackingIdResponse;
import com.prirovan.connector.sdk.remoting.C1ConnectorSessionMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;

/**
 * Logging in as the app chains it (login ticket, global session, service ticket, service session), sessions
 * validated and ended, signing out, registering the device.
 */
@RunWith(RobolectricTestRunner.class)
public class C1LoginTest {

    private final StandInConnector c1 = new StandInConnector();
    private final C1Connector connector = c1.connector;
    private final String userId = c1.standIn.addUser("reader@example.org", "secret");

    /**
     * Declares Exception because the field initializers can throw.
     */
    public C1LoginTest() throws Exception {
    }

    @After
    public void stop() {
        c1.standIn.stop();
    }

    private void logIn(String password) throws Exception {
        Result<C1ConnectorGetLoginTicketResponse> ticket = new Result<>();
        // A login ticket must exist before the global session call, which uses it up.
        connector.createLoginTicket(ticket);
        assertEquals(ticket.ok().getLogin_ticket(), connector.getLoginTicket());

        Result<C1ConnectorSessionResponse> session = new Result<>();
        connector.createGlobalSession("reader@example.org", password, false, session);
        session.await();
    }

    @Test
    public void logInAsTheAppDoes() throws Exception {
        // the whole screen is taller than the app's part of it (the navigation bar): the app's size stays its own
        int appHeight = c1.context.getResources().getDisplayMetrics().heightPixels;
        ((ShadowDisplay) Shadow.extract(ShadowDisplay.getDefaultDisplay())).setRealHeight(appHeight + 100);
        Result<C1ConnectorTrackingIdResponse> device = new Result<>();
        // Registering the device stores the returned tracking id and sends the user model's device
        // id to the server.
        connector.registerDeviceForService("areader", device);
        String trackingId = device.ok().getTracking_id();
        assertEquals(trackingId, connector.getTrackingId());
        assertEquals(connector.getUserModel().getDeviceId(), c1.standIn.device(trackingId).get("device_id"));
        // The device's display height stays at the app's own height, not the larger real screen
        // height set just above.
        assertEquals(appHeight, c1.context.getResources().getDisplayMetrics().heightPixels);

        logIn("secret");
        String globalSession = connector.getGlobalSessionToken();
        assertTrue(c1.standIn.isSessionActive(globalSession));
        // Creating the global session uses up and clears the login ticket.
        assertNull(connector.getLoginTicket());

        Result<C1ConnectorGetServiceTicketResponse> serviceTicket = new Result<>();
        connector.createServiceTicket("areader", serviceTicket);
        // The service ticket is stored on the user model, where the service session call reads it.
        assertEquals(serviceTicket.ok().getService_ticket(), connector.getUserModel().getServiceTicket());

        Result<C1ConnectorSessionResponse> serviceSession = new Result<>();
        // The service session uses up the service ticket, sets the user id and session token, and
        // puts the connector in INTERNAL mode.
        connector.createServiceSession("areader", serviceSession);
        C1ConnectorSessionResponse.Session session = serviceSession.ok().getSession();
        assertEquals(userId, session.getUser().getId());
        assertEquals(userId, connector.getUserId());
        assertEquals(session.getId(), connector.getServiceSessionToken());
        assertNull(connector.getUserModel().getServiceTicket());
        assertEquals(C1ConnectorSessionMode.INTERNAL, connector.getSessionMode());

        Result<C1ConnectorSessionResponse> valid = new Result<>();
        connector.validateServiceSession("areader", valid);
        assertEquals(session.getId(), valid.ok().getSession().getId());

        Result<Void> signOut = new Result<>();
        // Sign-out ends both sessions on the server and clears the global token, but keeps the
        // tracking id.
        connector.signOut(null, signOut);
        signOut.ok();
        assertFalse(c1.standIn.isSessionActive(globalSession));
        assertFalse(c1.standIn.isSessionActive(session.getId()));
        assertNull(connector.getGlobalSessionToken());
        assertEquals(trackingId, connector.getTrackingId());

        Result<C1ConnectorSessionResponse> ended = new Result<>();
        connector.validateGlobalSession(globalSession, ended);
        // Once the session has ended, checking it gives 404.
        assertEquals(404, ended.refused());
    }

    @Test
    public void theOneShotLoginReportsItsResult() throws Exception {
        Result<Void> wrong = new Result<>();
        // The one-call login runs the whole chain; a wrong password stops it with 403.
        connector.createCompleteSession("reader@example.org", "wrong", "areader", false, wrong);
        assertEquals(403, wrong.refused());

        Result<Void> complete = new Result<>();
        connector.createCompleteSession("reader@example.org", "secret", "areader", false, complete);
        complete.ok();
        assertEquals(userId, connector.getUserId());
        assertTrue(c1.standIn.isSessionActive(connector.getServiceSessionToken()));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersReason() throws Exception {
        Result<C1ConnectorGetLoginTicketResponse> ticket = new Result<>();
        connector.createLoginTicket(ticket);
        ticket.ok();
        Result<C1ConnectorSessionResponse> session = new Result<>();
        connector.createGlobalSession("reader@example.org", "wrong", false, session);

        assertEquals(403, session.refused());
        // The failure message carries the server's description and error id.
        assertTrue(session.failure.getMessage(), session.failure.getMessage().contains("description='sr:Login or password is wrong, error-id=login_failed'"));
        // A refused login stores no global session.
        assertNull(connector.getGlobalSessionToken());

        Result<C1ConnectorSessionResponse> reused = new Result<>();
        connector.createGlobalSession("reader@example.org", "secret", false, reused);
        assertEquals(400, reused.refused()); // the login ticket was used up
    }

    @Test
    public void anEndedSessionGivesNoServiceTicket() throws Exception {
        logIn("secret");
        String globalSession = connector.getGlobalSessionToken();
        assertNotNull(globalSession);

        Result<Void> terminate = new Result<>();
        // Terminating ends the session both on the server and in the connector.
        connector.terminateGlobalSession(terminate);
        terminate.ok();
        assertNull(connector.getGlobalSessionToken());
        assertFalse(c1.standIn.isSessionActive(globalSession));

        // Putting the ended id back by hand shows the server checks the session itself, which
        // answers with 401.
        connector.getUserModel().setSessionId(globalSession);
        Result<C1ConnectorGetServiceTicketResponse> ticket = new Result<>();
        connector.createServiceTicket("areader", ticket);
        assertEquals(401, ticket.refused());
    }
}
