/*
 * Request body for registering a user: id, email, alias, password, tracking id, ip, locale,
 * timestamp and extra info, set once by the constructor.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

public class RegisterUserParameterInfo {
    private String user_id;
    private String email;
    private String alias;
    private String password;
    private String tracking_id;
    private String ip;
    private String locale;
    /**
     * Boxed Long, so a missing timestamp stays null instead of defaulting to zero.
     */
    private Long timestamp;
    private String extra_info;

    public RegisterUserParameterInfo(String userId, String email, String alias, String password, String trackingId,
                                     String ip, String locale, Long timestamp, String extraInfo) {
        this.user_id = userId;
        this.email = email;
        this.alias = alias;
        this.password = password;
        this.tracking_id = trackingId;
        this.ip = ip;
        this.locale = locale;
        this.timestamp = timestamp;
        this.extra_info = extraInfo;
    }
}
