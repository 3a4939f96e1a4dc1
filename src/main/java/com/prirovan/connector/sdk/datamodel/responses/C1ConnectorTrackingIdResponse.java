/*
 * Tracking id response; the only field is set by the constructor.
 */
package com.prirovan.connector.sdk.datamodel.responses;

public class C1ConnectorTrackingIdResponse {
    private String tracking_id;

    public C1ConnectorTrackingIdResponse(String trackingId) {
        this.tracking_id = trackingId;
    }

    public String getTracking_id() {
        return tracking_id;
    }

    /**
     * Written by hand, unlike the ModelPrinter-based responses; a null id prints as 'null' in
     * quotes.
     */
    @Override
    public String toString() {
        return "C1ConnectorTrackingIdResponse{tracking_id='" + tracking_id + "'}";
    }
}
