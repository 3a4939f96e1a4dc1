/*
 * Builds the header map attached to SDK requests from three separately switchable sources: a fresh
 * request id, a User-Agent string made from C1ConnectorUserAgent fields, and caller-supplied
 * custom fields. getActiveHeaders recomputes the map on each call, so every call gets a new
 * request id. Custom keys are forced under the X-C1- prefix by withC1Prefix, which
 * C1ConnectorUserAgent also uses for its own custom fields.
 */
package com.prirovan.connector.sdk.model;

import com.prirovan.connector.sdk.logging.C1Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Class responsible for managing HTTP headers added to requests made by C1ConnectorSdk.
 */

public class C1ConnectorHttpHeader {

    public static final String C1_HEADER_PREFIX = "X-C1-";

    private C1ConnectorUserAgent userAgent = new C1ConnectorUserAgent();
    private boolean userAgentEnabled = true;
    private Map<String, String> customFields;
    private boolean areCustomFieldsEnabled = true;
    private boolean requestIdEnabled = true;

    /**
     * Returns the key with the C1 header prefix, adding it if missing.
     */
    static String withC1Prefix(String key) {
        // Add C1 prefix if missing
        if (!key.startsWith(C1_HEADER_PREFIX)) {
            key = C1_HEADER_PREFIX + key;
        }
        return key;
    }

    /**
     * Returns a map representing actually included request headers, with respect
     * to their enabled/disabled state and their values / defaults.
     */
    public Map<String, String> getActiveHeaders() {
        // A new HashMap on each call, so callers may change the result without touching this
        // object's state.
        Map<String, String> activeHeaders = new HashMap<>();

        // Generate new unique request UUID if enabled
        if (requestIdEnabled) {
            activeHeaders.put(C1_HEADER_PREFIX + "Request-Id", UUID.randomUUID().toString());
        }

        // Build UA string from the active UA fields and add it to returned headers
        if (userAgentEnabled && userAgent != null) {
            Map<String, String> activeUserAgentFields = userAgent.getAllActiveFields();
            // An empty field map adds no User-Agent header at all, not an empty one.
            if (!activeUserAgentFields.isEmpty()) {
                List<String> uaFields = new ArrayList<>();
                for (Map.Entry<String, String> field : activeUserAgentFields.entrySet()) {
                    // Each field becomes key:value and join separates them with ', ', so app and
                    // version give 'app:MyApp, version:1.0'; the order follows HashMap iteration,
                    // not insertion.
                    uaFields.add(field.getKey() + ":" + field.getValue());
                }
                String activeUserAgent = join(uaFields, ", ");
                activeHeaders.put("User-Agent", activeUserAgent);
            }
        }

        // Add custom (applicative) fields if enabled
        if (areCustomFieldsEnabled && customFields != null) {
            for(Map.Entry<String, String> customHeader : customFields.entrySet()) {
                // The reserved check uses the raw key, before the prefix is added: 'User-Agent' is
                // skipped with a warning, and 'X-C1-Request-Id' is skipped only while the request
                // id is on, while 'Request-Id' passes and, once prefixed, replaces the generated
                // id.
                if (activeHeaders.containsKey(customHeader.getKey())) {
                    C1Logger.warn("Ignoring redundant HTTP header field '" + customHeader.getKey()
                            + "' with value '" + customHeader.getValue() +
                            "'. Reason: reserved header name.");
                } else {
                    activeHeaders.put(withC1Prefix(customHeader.getKey()),
                            customHeader.getValue());
                }
            }
        }

        return activeHeaders;
    }

    public Map<String, String> getCustomFields() {
        return customFields;
    }

    public C1ConnectorUserAgent getUserAgent() {
        return userAgent;
    }

    public boolean isAreCustomFieldsEnabled() {
        return areCustomFieldsEnabled;
    }

    public boolean isRequestIdEnable() {
        return requestIdEnabled;
    }

    public boolean isUserAgentEnabled() {
        return userAgentEnabled;
    }

    public void setAreCustomFieldsEnabled(boolean areCustomFieldsEnabled) {
        this.areCustomFieldsEnabled = areCustomFieldsEnabled;
    }

    public void setCustomFields(Map<String, String> customFields) {
        this.customFields = customFields;
    }

    public void setRequestIdEnable(boolean requestIdEnable) {
        this.requestIdEnabled = requestIdEnable;
    }

    public void setUserAgent(C1ConnectorUserAgent userAgent) {
        this.userAgent = userAgent;
    }

    public void setUserAgentEnabled(boolean userAgentEnabled) {
        this.userAgentEnabled = userAgentEnabled;
    }

    private String join(List<String> list, String divider){
        StringBuilder builder = new StringBuilder();
        // The divider is empty before the first element, so the result never starts with one; an
        // empty list gives an empty string.
        String dividerAccum = "";
        for (String elem : list){
            builder.append(dividerAccum).append(elem);
            dividerAccum = divider;
        }
        return builder.toString();
    }
}
