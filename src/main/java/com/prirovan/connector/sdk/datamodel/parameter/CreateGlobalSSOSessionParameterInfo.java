/*
 * Request body for a global SSO session with token, tracking id, origin and ip, all set once.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

public class CreateGlobalSSOSessionParameterInfo {
    private String mode;
    private String jwt;
    private String sso_token;
    private String tracking_id;
    private String origin;
    private String ip;

    public CreateGlobalSSOSessionParameterInfo(String modeOrJwt, String ssoToken, String trackingId, String origin,
                                               String ip, boolean isJwt) {
        // The flag picks which field of the pair is filled: isJwt true sets jwt, false sets mode,
        // and the other stays null.
        if (isJwt) jwt = modeOrJwt; else mode = modeOrJwt;
        this.sso_token = ssoToken;
        this.tracking_id = trackingId;
        this.origin = origin;
        this.ip = ip;
    }
}
