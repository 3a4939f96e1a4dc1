package com.velrotor.reader.base.authenticate;

/**
 * The authentication service's answer for an issue: access or not, and why not.
 */
public class AuthenticateResponseKt {
    /**
     * There are no setters, so these fields are filled only reflectively, as by a JSON converter.
     */
    private boolean access;
    private String message;

    public boolean getAccess() {
        return access;
    }

    public String getMessage() {
        return message;
    }
}
