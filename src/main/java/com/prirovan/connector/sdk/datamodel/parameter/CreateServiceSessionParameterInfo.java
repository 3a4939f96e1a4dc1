/*
 * Request body for a service session: the service, its service ticket, tracking id, origin and ip,
 * each copied unchanged from the constructor's arguments in the same order.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

public class CreateServiceSessionParameterInfo {
    private String service;
    private String service_ticket;
    private String tracking_id;
    private String origin;
    private String ip;

    public CreateServiceSessionParameterInfo(String service, String serviceTicket, String trackingId,
                                             String origin, String ip) {
        this.service = service;
        this.service_ticket = serviceTicket;
        this.tracking_id = trackingId;
        this.origin = origin;
        this.ip = ip;
    }
}
