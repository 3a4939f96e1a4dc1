package com.prirovan.connector.sdk.datamodel.responses;

/**
 * The ids of the purchases that were assigned to the user.
 */
public class C1ConnectorAssignPurchasesResponse {
    private String[] purchaseIds;

    public C1ConnectorAssignPurchasesResponse(String[] purchaseIds) {
        this.purchaseIds = purchaseIds;
    }

    /**
     * Returns the stored array itself, so a caller's changes show here too.
     */
    public String[] getPurchaseIds() {
        return purchaseIds;
    }
}
