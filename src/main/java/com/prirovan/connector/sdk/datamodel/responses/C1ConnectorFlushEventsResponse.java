/*
 * Holds one stream status string; no constructor or setter here assigns it.
 */
package com.prirovan.connector.sdk.datamodel.responses;

public class C1ConnectorFlushEventsResponse {
    private String stream_status;

    public String getStream_status() {
        return stream_status;
    }
}
