package com.prirovan.connector.sdk.remoting;

/**
 * A failed web service call: the HTTP status and the server's error text.
 */
public class WebServiceException extends Exception {

    /**
     * Public and final, so handlers read the HTTP status directly without a getter.
     */
    public final int status;

    public WebServiceException(int status, String message) {
        super(message);
        this.status = status;
    }
}
