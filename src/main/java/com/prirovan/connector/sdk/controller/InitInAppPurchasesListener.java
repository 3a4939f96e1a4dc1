/*
 * Callback pair: a purchase service connected, or setup failed with an exception.
 */
package com.prirovan.connector.sdk.controller;

public interface InitInAppPurchasesListener {
    void onPurchaseServiceConnected();

    void onFailure(Exception e);
}
