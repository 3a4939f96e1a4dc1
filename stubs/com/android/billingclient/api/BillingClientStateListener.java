/*
 * Stand-in for Google Play Billing Library 3 (the SkuDetails API), which the registry does not serve: only the
 * members that the C1 Connector SDK calls. See BillingClient.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
