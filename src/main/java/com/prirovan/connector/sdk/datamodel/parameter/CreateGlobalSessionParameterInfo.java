/*
 * Request body for creating a global session from a login ticket, a login and password, tracking
 * id, origin, ip and a first flag, all set once in the constructor.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

public class CreateGlobalSessionParameterInfo {
    private String login_ticket;
    private String login;
    private String password;
    private String tracking_id;
    private String origin;
    private String ip;
    /**
     * Boxed Boolean, so a null argument leaves is_first null rather than false.
     */
    private Boolean is_first;

    public CreateGlobalSessionParameterInfo(String loginTicket, String login, String password, String trackingId,
                                            String origin, String ip, Boolean isFirst) {
        this.login_ticket = loginTicket;
        this.login = login;
        this.password = password;
        this.tracking_id = trackingId;
        this.origin = origin;
        this.ip = ip;
        this.is_first = isFirst;
    }
}
