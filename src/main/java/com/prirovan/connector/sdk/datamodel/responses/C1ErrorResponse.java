/*
 * Error body of a failed call: a status string and an array of reasons; getErrors returns that
 * array itself.
 */
package com.prirovan.connector.sdk.datamodel.responses;

import com.prirovan.connector.sdk.remoting.C1ErrorReason;

/**
 * The error body of a failed call: {"status":"error","errors":[{"description":…,"location":…,"name":…}]}.
 */
public class C1ErrorResponse {
    private String status;
    private C1ErrorReason[] errors;

    public String getStatus() {
        return status;
    }

    public C1ErrorReason[] getErrors() {
        return errors;
    }
}
