/*
 * Adapts one PurchaseResultHandler to the PurchaseHandler3 callbacks by checking which handler
 * interface it implements and forwarding each purchase result in the form that interface accepts;
 * a handler matching none of the checked types receives nothing.
 */
package com.prirovan.connector.sdk.controller;

import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorPurchaseDetailResponse;

class PurchaseResultDispatcher implements PurchaseHandler3 {

    private PurchaseResultHandler handler;

    public PurchaseResultDispatcher(PurchaseResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPurchaseFailure(int responseCode, String message, boolean canceled) {
        // The checks run in order, so a handler that is a PurchaseHandler gets the two-argument
        // call and never sees the canceled flag.
        if (handler instanceof PurchaseHandler) {
            ((PurchaseHandler) handler).onPurchaseFailure(responseCode, message);
        } else if (handler instanceof PurchaseHandler2) {
            ((PurchaseHandler2) handler).onPurchaseFailure(responseCode, message, canceled);
        } else if (handler instanceof PurchaseHandler3) {
            ((PurchaseHandler3) handler).onPurchaseFailure(responseCode, message, canceled);
        }
    }

    @Override
    public void onPurchaseSuccess(final C1ConnectorPurchaseDetailResponse response) {
        // A PurchaseSuccessHandler is only told that the purchase succeeded; the response object
        // reaches PurchaseHandler3 handlers alone.
        if (handler instanceof PurchaseSuccessHandler) {
            ((PurchaseSuccessHandler) handler).onPurchaseSuccess();
        } else if (handler instanceof PurchaseHandler3) {
            ((PurchaseHandler3) handler).onPurchaseSuccess(response);
        }
    }

}
