/*
 * Request body for an OAuth login: provider, token, service, tracking id, origin, ip and optional
 * first and last name.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

public class OAuthLoginParameterInfo {
    private String provider;
    private String oauth_token;
    private String service;
    private String tracking_id;
    private String origin;
    private String ip;
    private String firstname;
    private String lastname;

    public OAuthLoginParameterInfo(String provider, String oauthToken, String service, String trackingId,
                                   String origin, String ip) {
        // The short form delegates to the full constructor with null names, so both name fields
        // stay null.
        this(provider, oauthToken, service, trackingId, origin, ip, null, null);
    }

    /**
     * Full form; every field is copied as given, nulls included.
     */
    public OAuthLoginParameterInfo(String provider, String oauthToken, String service, String trackingId,
                                   String origin, String ip, String firstname, String lastname) {
        this.provider = provider;
        this.oauth_token = oauthToken;
        this.service = service;
        this.tracking_id = trackingId;
        this.origin = origin;
        this.ip = ip;
        this.firstname = firstname;
        this.lastname = lastname;
    }
}
