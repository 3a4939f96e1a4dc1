/*
 * Holds the values returned by a sign-in flow: a cancelled flag, tokens, first and last name,
 * email and a tracking id. Only email, first name and last name can change after construction; the
 * cancelled flag and the other three strings are fixed by the constructor. toString prints every
 * field through ModelPrinter.
 */
package com.prirovan.connector.sdk.model;

import com.prirovan.connector.sdk.util.ModelPrinter;

/**
 * Parsed model of AppleSignin Result
 */

public class AppleSigninResult {

    private boolean cancelled;
    private String idToken;
    private String firstName;
    private String lastName;
    private String email;
    private String refreshToken;
    private String trackingId;

    /**
     * Arguments are stored as given with no checks, so any of the strings may be null.
     */
    public AppleSigninResult(boolean cancelled, String idToken, String firstName, String lastName,
                             String email, String refreshToken, String trackingId) {
        this.cancelled = cancelled;
        this.idToken = idToken;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.refreshToken = refreshToken;
        this.trackingId = trackingId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getLastName() {
        return lastName;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
