/*
 * Request body for a service SSO session with ticket, service id, tracking id, origin and ip, all
 * set once.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

public class CreateServiceSSOSessionParameterInfo {
    private String sso_token;
    private String jwt;
    private String ticket;
    private String service_id;
    private String tracking_id;
    private String origin;
    private String ip;

    public CreateServiceSSOSessionParameterInfo(String ssoTokenOrJwt, String ticket, String serviceId,
                                                String trackingId, String origin, String ip, boolean isJwt) {
        // isJwt true puts the first argument in jwt, false puts it in sso_token; the unused one
        // stays null.
        if (isJwt) jwt = ssoTokenOrJwt; else sso_token = ssoTokenOrJwt;
        this.ticket = ticket;
        this.service_id = serviceId;
        this.tracking_id = trackingId;
        this.origin = origin;
        this.ip = ip;
    }
}
