/*
 * Purchase result handler whose failure callback takes a numeric code and a message.
 */
package com.prirovan.connector.sdk.controller;

public interface PurchaseHandler extends PurchaseResultHandler {
    void onPurchaseFailure(int code, String message);
}
