package com.prirovan.connector.sdk.controller;

/**
 * Marker for the handlers of a purchase's result: {@link PurchaseHandler}, {@link PurchaseHandler2},
 * {@link PurchaseHandler3}, {@link PurchaseSuccessHandler}.
 */
public interface PurchaseResultHandler {
}
