/*
 * Holds sixteen string fields describing a device and the service and app it registers for, all
 * set once by the constructor; of these, only the service id can be read back.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

/**
 * Body of a device's registration for a service.
 */
public class DeviceParameterInfo {
    private String service_id;
    private String app_id;
    private String device_token;
    private String device_id;
    private String device_class;
    private String os_platform;
    private String device_name;
    private String device_display_name;
    private String device_version;
    private String os_type;
    private String os_version;
    private String screen_width;
    private String screen_height;
    private String screen_dpi_x;
    private String screen_dpi_y;
    private String origin;

    /**
     * Arguments map one to one onto the fields in declaration order. Screen sizes and dpi arrive
     * as strings, so the caller formats the numbers. Nothing is checked, so a null argument leaves
     * its field null.
     */
    public DeviceParameterInfo(String serviceId, String appId, String deviceToken, String deviceId, String deviceClass,
                               String osPlatform, String deviceName, String deviceDisplayName, String deviceVersion,
                               String osType, String osVersion, String screenWidth, String screenHeight,
                               String screenDpiX, String screenDpiY, String origin) {
        this.service_id = serviceId;
        this.app_id = appId;
        this.device_token = deviceToken;
        this.device_id = deviceId;
        this.device_class = deviceClass;
        this.os_platform = osPlatform;
        this.device_name = deviceName;
        this.device_display_name = deviceDisplayName;
        this.device_version = deviceVersion;
        this.os_type = osType;
        this.os_version = osVersion;
        this.screen_width = screenWidth;
        this.screen_height = screenHeight;
        this.screen_dpi_x = screenDpiX;
        this.screen_dpi_y = screenDpiY;
        this.origin = origin;
    }

    /**
     * The only getter; every other field has no accessor.
     */
    public String getServiceId() {
        return service_id;
    }
}
