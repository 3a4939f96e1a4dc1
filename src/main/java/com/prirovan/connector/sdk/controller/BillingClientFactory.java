package com.prirovan.connector.sdk.controller;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * Helper class which constructs the BillingClient.
 */
public class BillingClientFactory {

    private BillingClientFactory() {}

    /**
     * Create a client for the billing service.
     * @param context an application context
     * @param purchasesListener callback for when the purchase state changes
     * @return a BillingClient instance which is disconnected.
     */
    public static BillingClient createBillingClient(Context context, PurchasesUpdatedListener purchasesListener) {
        // enablePendingPurchases lets the billing library deliver purchases that are still
        // pending. The client is not connected until startConnection is called.
        return BillingClient.newBuilder(context).setListener(purchasesListener).enablePendingPurchases().build();
    }

}
