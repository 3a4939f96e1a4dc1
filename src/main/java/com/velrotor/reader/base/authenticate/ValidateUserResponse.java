package com.velrotor.reader.base.authenticate;

/**
 * The authentication service's answer for a user: known or not, and why not.
 */
public class ValidateUserResponse {
    /**
     * There are no setters, so these fields are filled only reflectively, as by a JSON converter.
     */
    private boolean valid;
    private String message;

    public boolean getValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }
}
