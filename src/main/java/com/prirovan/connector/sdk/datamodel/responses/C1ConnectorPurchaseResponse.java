/*
 * Response with one purchase id string, read through its getter.
 */
package com.prirovan.connector.sdk.datamodel.responses;

public class C1ConnectorPurchaseResponse {
    private String purchase_id;

    public String getPurchase_id() {
        return purchase_id;
    }
}
