package com.prirovan.connector.sdk.exception;

import android.text.TextUtils;

/**
 * Thrown when a setting or a stored value that the connector needs is missing or invalid.
 */
public class PreferencesException extends Exception {

    public enum Occasion {
        SECURITY_API("The network security header needs a client key and a client secret"),
        MANDATORY("The mandatory parameter %s is missing"),
        TRACK_EVENT_EMPTY("There are no tracking events to flush");

        private final String value;

        Occasion(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Kept so that a catcher can tell the cases apart without parsing the message.
     */
    private final Occasion occasion;

    public PreferencesException(Occasion occasion) {
        this(occasion, null, null);
    }

    public PreferencesException(Occasion occasion, String paramName, Throwable cause) {
        // String.format fills %s with paramName; messages without %s ignore it, and MANDATORY with
        // a null name reads "parameter null".
        super(String.format(occasion.getValue(), paramName), cause);
        this.occasion = occasion;
    }

    public Occasion getOccasion() {
        return occasion;
    }

    /**
     * @return whether the named setting holds a value
     */
    public static boolean isValid(String name, String value) {
        // Only the value is tested: null or zero length is invalid, while a string of spaces
        // counts as valid.
        return !TextUtils.isEmpty(value);
    }
}
