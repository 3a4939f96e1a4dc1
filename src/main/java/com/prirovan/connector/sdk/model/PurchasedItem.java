package com.prirovan.connector.sdk.model;

/**
 * A store purchase: its SKU, its receipt (the purchase's original JSON) and the store's signature.
 */
public class PurchasedItem {
    private String sku;
    private String receipt;
    private String signature;

    /**
     * Holds the values as given. There are no setters, so an item never changes after
     * construction.
     */
    public PurchasedItem(String sku, String receipt, String signature) {
        this.sku = sku;
        this.receipt = receipt;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }
}
