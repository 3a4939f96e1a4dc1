/*
 * Response holding the in-app offer list plus a change flag, both filled through the setters.
 */
package com.prirovan.connector.sdk.datamodel.responses;

import com.prirovan.connector.sdk.model.product.C1ConnectorInAppOffer;

import java.util.List;

public class C1ConnectorGetInAppOffersResponse {
    private List<C1ConnectorInAppOffer> offers;
    /**
     * Transient, so serialization that honours the modifier leaves it out; the flag starts false
     * until setInAppOffersDidChange is called.
     */
    private transient boolean inAppOffersDidChange;

    public List<C1ConnectorInAppOffer> getOffers() {
        return offers;
    }

    public void setOffers(List<C1ConnectorInAppOffer> offers) {
        this.offers = offers;
    }

    public boolean isInAppOffersDidChange() {
        return inAppOffersDidChange;
    }

    public void setInAppOffersDidChange(boolean inAppOffersDidChange) {
        this.inAppOffersDidChange = inAppOffersDidChange;
    }
}
