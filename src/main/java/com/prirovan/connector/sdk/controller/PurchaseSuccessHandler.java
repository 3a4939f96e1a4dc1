/*
 * Purchase result handler with only a success callback that carries no data.
 */
package com.prirovan.connector.sdk.controller;

public interface PurchaseSuccessHandler extends PurchaseResultHandler {
    void onPurchaseSuccess();
}
