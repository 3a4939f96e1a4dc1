/*
 * Holds the named parts of the User-Agent header plus optional custom parts, and turns them into a
 * key-to-value map for C1ConnectorHttpHeader. Each named part starts as the USE_SDK_PROVIDED_VALUE
 * marker string, and setting a part to null drops it from the map. Custom parts are added after
 * the named ones so that keys clashing with reserved names can be detected.
 */
package com.prirovan.connector.sdk.model;

import com.prirovan.connector.sdk.logging.C1Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for managing the HTTP UA Header fields.
 */

public class C1ConnectorUserAgent {

    /**
     * Marker text placed in each named part by default; getAllActiveFields copies it into the map
     * as it is.
     */
    public static String USE_SDK_PROVIDED_VALUE = "useSdkProvidedValue";

    private String appName = USE_SDK_PROVIDED_VALUE;
    private String appVersion = USE_SDK_PROVIDED_VALUE;
    private String appBuild = USE_SDK_PROVIDED_VALUE;
    private String platform = USE_SDK_PROVIDED_VALUE;
    private String sdkVersion = USE_SDK_PROVIDED_VALUE;
    private String locale = USE_SDK_PROVIDED_VALUE;
    private Map<String, String> customFields;

    public Map<String, String> getAllActiveFields() {
        // Named parts go in under the fixed keys app, version, build, platform, sdk and locale.
        HashMap<String, String> allFields = new HashMap<>();
        if (appName != null) {
            allFields.put("app", appName);
        }
        if (appVersion != null) {
            allFields.put("version", appVersion);
        }
        if (appBuild != null) {
            allFields.put("build", appBuild);
        }
        if (platform != null) {
            allFields.put("platform", platform);
        }
        if (sdkVersion != null) {
            allFields.put("sdk", sdkVersion);
        }
        if (locale != null) {
            allFields.put("locale", locale);
        }
        if (customFields != null) {
            for(Map.Entry<String, String> customField : customFields.entrySet()) {
                // A custom key equal to one of those fixed keys, such as 'app', is dropped with a
                // warning, and any other key, such as 'Foo', is stored as 'X-C1-Foo'. The check
                // uses the raw key, so a custom 'X-C1-app' is not treated as reserved.
                if (allFields.containsKey(customField.getKey())) {
                    C1Logger.warn("Ignoring redundant HTTP header field '" + customField.getKey()
                            + "' with value '" + customField.getValue() +
                            "'. Reason: reserved header name.");
                } else {
                    String key = C1ConnectorHttpHeader.
                            withC1Prefix(customField.getKey());
                    allFields.put(key, customField.getValue());
                }
            }
        }

        // A new map on each call; custom keys 'Foo' and 'X-C1-Foo' both land on 'X-C1-Foo', and
        // the one iterated later overwrites the other.
        return allFields;
    }

    public String getAppBuild() {
        return appBuild;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Map<String, String> getCustomFields() {
        return customFields;
    }

    public String getLocale() {
        return locale;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setAppBuild(String appBuild) {
        this.appBuild = appBuild;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCustomFields(Map<String, String> customFields) {
        this.customFields = customFields;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
