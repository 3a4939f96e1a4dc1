/*
 * Identifies a store purchase by product id and purchase token taken from a billing-library
 * Purchase, and gives it value equality so that identities can be compared or kept in hash-based
 * collections.
 */
package com.prirovan.connector.sdk.model;

import com.android.billingclient.api.Purchase;

/**
 * What tells one store purchase from another: its product and its purchase token. Kept as JSON in the
 * purchase storage.
 */
public class PurchaseIdentity {
    private String productId;
    private String purchaseToken;

    public PurchaseIdentity(Purchase purchase) {
        this.productId = purchase.getSku();
        this.purchaseToken = purchase.getPurchaseToken();
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PurchaseIdentity)) return false;
        PurchaseIdentity other = (PurchaseIdentity) o;
        // String.valueOf turns a null field into the same text on both sides, so two identities
        // with null tokens compare equal, and hashCode uses the same mapping.
        return String.valueOf(productId).equals(String.valueOf(other.productId))
                && String.valueOf(purchaseToken).equals(String.valueOf(other.purchaseToken));
    }

    @Override
    public int hashCode() {
        return String.valueOf(productId).hashCode() * 31 + String.valueOf(purchaseToken).hashCode();
    }

    @Override
    public String toString() {
        return "PurchaseIdentity{productId='" + productId + "', purchaseToken='" + purchaseToken + "'}";
    }
}
