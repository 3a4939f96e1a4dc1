/*
 * Purchase result handler with both callbacks: failure with code, message and canceled flag, and
 * success with a detail response.
 */
package com.prirovan.connector.sdk.controller;

import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorPurchaseDetailResponse;

public interface PurchaseHandler3 extends PurchaseResultHandler {
    void onPurchaseFailure(int code, String message, boolean canceled);

    void onPurchaseSuccess(C1ConnectorPurchaseDetailResponse response);
}
