package com.prirovan.connector.sdk.model.product;

import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetInAppOffersResponse;
import com.prirovan.connector.sdk.util.ModelPrinter;

/**
 * Contains the result of a refresh inAppOffers request.
 * Includes whether the offer list was changed compared to a cached copy.
 */
public class C1ConnectorRefreshedInAppOffers {

    private C1ConnectorGetInAppOffersResponse inAppOffersResponse;
    /**
     * In the provider this is START for the refresh started by setting the listener; otherwise it
     * is the value passed to refreshInAppOffers.
     */
    private C1ConnectorProductSyncTrigger trigger;
    /**
     * The provider sets this true only when the server request failed and the list came from
     * memory or stored preferences.
     */
    private boolean restoredInAppOfferList;

    /**
     * Construct the result of a refresh.
     *
     * @param response The instance that already has a list of in-app offers attached.
     */
    public C1ConnectorRefreshedInAppOffers(C1ConnectorGetInAppOffersResponse response, C1ConnectorProductSyncTrigger trigger,
                                           boolean restoredInAppOfferList) {
        this.trigger = trigger;
        // Keeps the response itself rather than a copy, so changes made to it later are visible
        // here.
        inAppOffersResponse = response;
        this.restoredInAppOfferList = restoredInAppOfferList;
    }

    /**
     * @return The underlying in-app offers response from the server.
     */
    public C1ConnectorGetInAppOffersResponse getInAppOffersResponse() {
        return inAppOffersResponse;
    }

    /**
     * @return The trigger that resulted in the retrieval of the in-app offers.
     */
    public C1ConnectorProductSyncTrigger getTrigger() {
        return trigger;
    }

    /**
     * @return Whether or not the in-app offer list was restored from the cached copy.
     * <p>
     * This will result in a false return value of inAppOffersChanged in the underlying response object.
     */
    public boolean isRestoredInAppOfferList() {
        return restoredInAppOfferList;
    }

    public void setInAppOffersResponse(C1ConnectorGetInAppOffersResponse inAppOffersResponse) {
        this.inAppOffersResponse = inAppOffersResponse;
    }

    public void setRestoredInAppOfferList(boolean restoredInAppOfferList) {
        this.restoredInAppOfferList = restoredInAppOfferList;
    }

    public void setTrigger(C1ConnectorProductSyncTrigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
