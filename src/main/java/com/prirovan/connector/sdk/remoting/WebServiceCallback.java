package com.prirovan.connector.sdk.remoting;

/**
 * Receives the result of a web service call on the main thread.
 */
public interface WebServiceCallback<T> {
    void onSuccess(ApiResponseStatus status, T data);

    void onCancel();

    /**
     * HTTP errors can arrive here as a WebServiceException carrying their status.
     */
    void onFailure(Exception e);
}
