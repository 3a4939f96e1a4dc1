/*
 * Request body for a service ticket: the session id and service, plus tracking id, origin and ip,
 * each copied unchanged from the constructor in that order.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

public class CreateServiceTicketParameterInfo {
    private String session_id;
    private String service;
    private String tracking_id;
    private String origin;
    private String ip;

    public CreateServiceTicketParameterInfo(String sessionId, String service, String trackingId,
                                            String origin, String ip) {
        this.session_id = sessionId;
        this.service = service;
        this.tracking_id = trackingId;
        this.origin = origin;
        this.ip = ip;
    }
}
