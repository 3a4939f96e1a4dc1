package com.prirovan.connector.sdk.ntp.mutime;

/**
 * Thrown when the true time is asked for before an NTP synchronisation has given it.
 */
public class MissingTimeDataException extends Exception {
    /**
     * Checked, so every caller of MuTime.now() must handle time that is not yet synchronised.
     */
    public MissingTimeDataException(String message) {
        super(message);
    }
}
