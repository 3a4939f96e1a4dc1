/*
 * Response with one service ticket string, read through its single getter.
 */
package com.prirovan.connector.sdk.datamodel.responses;

public class C1ConnectorGetServiceTicketResponse {
    private String service_ticket;

    public String getService_ticket() {
        return service_ticket;
    }
}
