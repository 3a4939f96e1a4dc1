/*
 * Purchase result handler whose failure callback also reports whether the purchase was canceled.
 */
package com.prirovan.connector.sdk.controller;

public interface PurchaseHandler2 extends PurchaseResultHandler {
    void onPurchaseFailure(int code, String message, boolean canceled);
}
