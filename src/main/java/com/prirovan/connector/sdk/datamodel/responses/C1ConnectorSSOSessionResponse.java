/*
 * Response of an SSO session: session id, service and user id, each read by its own getter and
 * never assigned here.
 */
package com.prirovan.connector.sdk.datamodel.responses;

public class C1ConnectorSSOSessionResponse {
    private String session_id;
    private String service;
    private String user_id;

    public String getSession_id() {
        return session_id;
    }

    public String getService() {
        return service;
    }

    public String getUser_id() {
        return user_id;
    }
}
