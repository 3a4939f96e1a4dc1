/*
 * Extends the setup callback with a third call that delivers the response of initialised
 * purchases.
 */
package com.prirovan.connector.sdk.controller;

import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorInitializeInAppPurchasesResponse;

public interface InitInAppPurchasesListener2 extends InitInAppPurchasesListener {
    void onPurchasesInitialized(C1ConnectorInitializeInAppPurchasesResponse response);
}
