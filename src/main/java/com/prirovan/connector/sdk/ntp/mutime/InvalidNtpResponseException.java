/*
 * Signals an NTP response that failed a check, keeping the checked property with its actual and
 * expected values; as an IOException it is caught with network errors.
 */
package com.prirovan.connector.sdk.ntp.mutime;

import java.io.IOException;
import java.util.Locale;

/**
 * Describes an invalid NTP response Exception.
 */
public class InvalidNtpResponseException extends IOException {
    public final String property;
    public final float expectedValue;
    public final float actualValue;

    InvalidNtpResponseException(String message) {
        super(message);
        // Message-only form: property is n/a and both values 0.
        this.property = "n/a";
        this.expectedValue = 0f;
        this.actualValue = 0f;
    }

    InvalidNtpResponseException(String detailsFormat, String property, float actual, float expected) {
        super(String.format(Locale.getDefault(), detailsFormat, property, actual, expected));
        this.property = property;
        this.actualValue = actual;
        this.expectedValue = expected;
    }
}
