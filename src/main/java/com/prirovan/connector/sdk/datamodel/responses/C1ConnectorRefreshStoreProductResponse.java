package com.prirovan.connector.sdk.datamodel.responses;

import com.prirovan.connector.sdk.model.product.C1ConnectorInAppOffer;

/**
 * The in-app offer whose store product was refreshed, or null.
 */
public class C1ConnectorRefreshStoreProductResponse {
    private C1ConnectorInAppOffer offer;

    public C1ConnectorRefreshStoreProductResponse(C1ConnectorInAppOffer offer) {
        this.offer = offer;
    }

    /**
     * Returns the offer given to the constructor, which may be null.
     */
    public C1ConnectorInAppOffer getOffer() {
        return offer;
    }
}
