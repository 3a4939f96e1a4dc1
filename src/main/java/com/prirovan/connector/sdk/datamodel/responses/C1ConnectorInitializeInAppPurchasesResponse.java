/*
 * Holds the result of initialising in-app purchases: a response code, two flags and six SKU lists,
 * split into subscription, in-app and consumable kinds, each with a main and an alternate list.
 * Every value comes in through the single constructor, and only getters read the values back; no
 * setter exists.
 */
package com.prirovan.connector.sdk.datamodel.responses;

import java.util.List;

/**
 * What the initialisation of in-app purchases found: the SKUs of the active purchases, by kind.
 */
public class C1ConnectorInitializeInAppPurchasesResponse {
    private int responseCode;
    /**
     * Negated flag: true states that there are no alternate SKUs.
     */
    private boolean hasNoAlternateSkus;
    private boolean hasPurchases;
    private List<String> subsSkus;
    private List<String> subsAltSkus;
    private List<String> inAppSkus;
    private List<String> inAppAltSkus;
    private List<String> consumableSkus;
    private List<String> consumableAltSkus;

    /**
     * Arguments are stored as given. The lists are not copied, so the creator and every reader
     * share the same list objects, and a null list stays null.
     */
    public C1ConnectorInitializeInAppPurchasesResponse(int responseCode, boolean hasNoAlternateSkus, boolean hasPurchases,
                                                       List<String> subsSkus, List<String> subsAltSkus,
                                                       List<String> inAppSkus, List<String> inAppAltSkus,
                                                       List<String> consumableSkus, List<String> consumableAltSkus) {
        this.responseCode = responseCode;
        this.hasNoAlternateSkus = hasNoAlternateSkus;
        this.hasPurchases = hasPurchases;
        this.subsSkus = subsSkus;
        this.subsAltSkus = subsAltSkus;
        this.inAppSkus = inAppSkus;
        this.inAppAltSkus = inAppAltSkus;
        this.consumableSkus = consumableSkus;
        this.consumableAltSkus = consumableAltSkus;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean hasNoAlternateSkus() {
        return hasNoAlternateSkus;
    }

    public boolean hasPurchases() {
        return hasPurchases;
    }

    public List<String> getSubsSkus() {
        return subsSkus;
    }

    public List<String> getSubsAltSkus() {
        return subsAltSkus;
    }

    public List<String> getInAppSkus() {
        return inAppSkus;
    }

    public List<String> getInAppAltSkus() {
        return inAppAltSkus;
    }

    public List<String> getConsumableSkus() {
        return consumableSkus;
    }

    public List<String> getConsumableAltSkus() {
        return consumableAltSkus;
    }
}
