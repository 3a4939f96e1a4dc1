/*
 * Checks a user's account lifecycle through C1Connector against the server that StandInConnector
 * runs, using default settings. logIn turns a login attempt into a status code: 200 on success, or
 * the refused code. The tests can then compare how registering, locking, renaming and changing the
 * password affect later logins. They also cover SSO sessions opened with a server-issued token,
 * the session mode and user id they set, and reading the user's info by JWT.
 */
package com.prirovan.connector.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirovan.connector.sdk.StandInConnector.Result;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetLoginTicketResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetUserInfoResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetUserStateResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorRegisterUserResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorSSOSessionResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorSessionResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorUpdateUserAccountStateResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorUserLoginNameResponse;
import com.prirovan.connector.sdk.model.entity.ManagerEntity;
import com.prirovan.connector.sdk.remoting.C1ConnectorSessionMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A user's account: registered, activated, locked and deleted; login name, alias and password; SSO and JWT.
 */
@RunWith(RobolectricTestRunner.class)
public class C1UserAccountTest {

    /**
     * Both fields are set when the object is built, so the constructor only declares the checked
     * exception.
     */
    private final StandInConnector c1 = new StandInConnector();
    private final C1Connector connector = c1.connector;

    public C1UserAccountTest() throws Exception {
    }

    @After
    public void stop() {
        c1.standIn.stop();
    }

    /**
     * The login ticket is created before the global session. On failure, refused() gives the
     * status code, and success maps to 200 so callers compare plain numbers.
     */
    private int logIn(String login, String password) throws Exception {
        Result<C1ConnectorGetLoginTicketResponse> ticket = new Result<>();
        connector.createLoginTicket(ticket);
        ticket.ok();
        Result<C1ConnectorSessionResponse> session = new Result<>();
        connector.createGlobalSession(login, password, false, session);
        return session.await().failure == null ? 200 : session.refused();
    }

    @Test
    public void registerActivateLockAndDelete() throws Exception {
        Result<C1ConnectorRegisterUserResponse> registered = new Result<>();
        // Registering sets the connector's user id to the new account, which is what getUserId is
        // checked against.
        connector.registerUser(null, "new@example.org", "newbie", "pw", "de", 0L, null, true, registered);
        String userId = registered.ok().getUser().getId();
        assertEquals(userId, connector.getUserId());

        Result<C1ConnectorGetUserStateResponse> state = new Result<>();
        // The account becomes active on the server in the background, so the loop polls its state
        // for up to 1000 rounds of 10 ms before asking through the connector.
        for (int i = 0; i < 1000 && !"active".equals(c1.standIn.userState(userId)); i++) Thread.sleep(10);
        connector.getUserAccountState(state);
        assertTrue(state.ok().toString().contains("state=active"));
        // The login name given at registration is accepted as a login.
        assertEquals(200, logIn("newbie", "pw"));

        Result<C1ConnectorUpdateUserAccountStateResponse> locked = new Result<>();
        connector.updateUserAccountState(ManagerEntity.UserState.LOCK, locked);
        assertTrue(locked.ok().toString().contains("state=locked"));
        // Once the account is locked, a login with the email is refused with 403.
        assertEquals(403, logIn("new@example.org", "pw"));

        Result<C1ConnectorRegisterUserResponse> again = new Result<>();
        connector.registerUser("new@example.org", "other", again);
        // The email stays taken while the account is locked, so registering it again is refused
        // with 409.
        assertEquals(409, again.refused());

        Result<Void> deleted = new Result<>();
        connector.deleteUser(deleted);
        deleted.ok();
        // Deleting clears the connector's user id and removes the account's state from the server.
        assertNull(connector.getUserId());
        assertNull(c1.standIn.userState(userId));
    }

    @Test
    public void loginNameAliasAndPassword() throws Exception {
        // The user is signed in by id only, so the changes below go to this account without a
        // session.
        connector.getUserModel().setUserId(c1.standIn.addUser("reader@example.org", "secret"));

        Result<Void> wrongOld = new Result<>();
        connector.updateUserLoginPassword("not-the-password", "new-secret", wrongOld);
        // A wrong old password is refused with 403 and leaves the password as it was, which is why
        // "secret" still works on the next call.
        assertEquals(403, wrongOld.refused());
        Result<Void> password = new Result<>();
        connector.updateUserLoginPassword("secret", "new-secret", password);
        password.ok();
        Result<Void> alias = new Result<>();
        connector.updateUserLoginAlias("handballfan", alias);
        alias.ok();
        Result<Void> name = new Result<>();
        connector.updateUserLoginName("fan@example.org", name);
        name.ok();

        Result<C1ConnectorUserLoginNameResponse> login = new Result<>();
        connector.getUserLoginInfo(login);
        assertTrue(login.ok().toString().contains("login=fan@example.org"));
        assertTrue(login.data.toString().contains("alias=handballfan"));
        Result<C1ConnectorGetUserInfoResponse> info = new Result<>();
        connector.getUserInfo("alias", info);
        // Asking for a single field returns a map that holds just that field, and an unknown field
        // is refused with 404.
        assertTrue(info.ok().toString().contains("{alias=handballfan}"));
        Result<C1ConnectorGetUserInfoResponse> unknown = new Result<>();
        connector.getUserInfo("shoe_size", unknown);
        assertEquals(404, unknown.refused());

        // After the changes, the new login name with the old password is refused, and the alias
        // with the new password logs in.
        assertEquals(403, logIn("fan@example.org", "secret"));
        assertEquals(200, logIn("handballfan", "new-secret"));
    }

    @Test
    public void ssoSessionsAndJwt() throws Exception {
        String userId = c1.standIn.addUser("reader@example.org", "secret");
        // The server issues this token for userId, and it opens the SSO sessions and later serves
        // as the JWT.
        String token = c1.standIn.issueToken(userId);

        Result<C1ConnectorSSOSessionResponse> global = new Result<>();
        connector.createGlobalSSOSession("init", token, global);
        String sessionId = global.ok().getSession_id();
        // The global SSO session's id becomes the connector's global session token, and the user
        // id is taken from the token.
        assertEquals(sessionId, connector.getGlobalSessionToken());
        assertEquals(userId, connector.getUserId());
        Result<C1ConnectorSSOSessionResponse> service = new Result<>();
        connector.createServiceSSOSession("init", token, "areader", service);
        assertEquals(service.ok().getService(), connector.getServiceSessionToken());
        assertEquals(userId, connector.getUserId());
        // A service SSO session sets the service session token and puts the connector in EXTERNAL
        // session mode.
        assertEquals(C1ConnectorSessionMode.EXTERNAL, connector.getSessionMode());

        Result<Void> valid = new Result<>();
        connector.validateServiceSSOSession("areader", connector.getServiceSessionToken(), true, valid);
        valid.ok();
        Result<Void> signOut = new Result<>();
        connector.signOut("areader", signOut);
        signOut.ok();
        // Signing out ends the global session on the server, and a later check of the service
        // session is refused with 404.
        assertTrue(!c1.standIn.isSessionActive(sessionId));
        Result<Void> ended = new Result<>();
        connector.validateServiceSSOSession("areader", service.data.getService(), true, ended);
        assertEquals(404, ended.refused());

        Result<C1ConnectorSSOSessionResponse> forged = new Result<>();
        connector.createGlobalSSOSession("init", "forged-token", forged);
        // A token the server did not issue is refused with 401.
        assertEquals(401, forged.refused());

        // After sign-out, the JWT alone is enough for getUserLoginInfo to return the token's user.
        connector.setJSONWebToken(token);
        Result<C1ConnectorUserLoginNameResponse> byJwt = new Result<>();
        connector.getUserLoginInfo(byJwt);
        assertTrue(byJwt.ok().toString().contains("login=reader@example.org"));
    }
}
