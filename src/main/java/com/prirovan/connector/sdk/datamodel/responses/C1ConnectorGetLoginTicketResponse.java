/*
 * Response with one login ticket string, read through its single getter.
 */
package com.prirovan.connector.sdk.datamodel.responses;

public class C1ConnectorGetLoginTicketResponse {
    private String login_ticket;

    public String getLogin_ticket() {
        return login_ticket;
    }
}
