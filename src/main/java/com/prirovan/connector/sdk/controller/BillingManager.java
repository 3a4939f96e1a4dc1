/*
 * Wraps one billing-library client for subscription purchases: connect() creates it and starts the
 * connection, the state listener reports a successful setup to the init listener, and the other
 * calls check isBillingReady() first and report a failure or an empty result when it is false. SKU
 * details, owned purchases and acknowledgements are queried through the client; the purchase flow
 * started by launchPurchase comes back through onPurchasesUpdated, because this object is the
 * client's purchase listener, and is routed to the success or failure listener. disconnect() ends
 * the connection and drops the client so a later connect() builds a new one.
 */
package com.prirovan.connector.sdk.controller;

import static com.prirovan.connector.sdk.controller.PurchaseController.ERROR_CODE_BILLING_SERVICE_UNAVAILABLE;
import static com.prirovan.connector.sdk.controller.PurchaseController.ERROR_CODE_BILLING_START_FAILED;
import static com.prirovan.connector.sdk.controller.PurchaseController.ERROR_CODE_QUERY_PRODUCT_FAILED;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.prirovan.connector.sdk.logging.C1Logger;
import com.prirovan.connector.sdk.model.PurchasedItem;
import com.prirovan.connector.sdk.remoting.ApiResponseStatus;
import com.prirovan.connector.sdk.remoting.WebServiceCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Helper class for communication with the billing service. It takes care about the following:
 * * starting the connection to the billing service when needed
 * * querying SKU details
 * * sending out acknowledgments for purchases
 * * receiving notifications of purchase failures and forwarding them
 */
class BillingManager implements PurchasesUpdatedListener {
    interface PurchaseFailureListener {
        /**
         * The third argument is true only when the flow ended because the user cancelled; failures
         * raised inside launchPurchase itself pass false.
         */
        void onPurchaseFailure(int errorCode, String errorDescription, boolean notifyUser);
    }

    interface PurchaseSuccessListener {
        void onPurchased(Purchase purchase);
    }

    interface AcknowledgeListener {
        /**
         * The purchase is non-null only when the result code is OK.
         */
        void onAcknowledgeResult(@NonNull BillingResult result, @Nullable Purchase purchase);
    }

    private Context context;
    private BillingClient billingClient;
    private PurchaseStorage purchaseSession;
    private InitInAppPurchasesListener initListener;
    private PurchaseFailureListener failureListener;
    private PurchaseSuccessListener successListener;

    /**
     * Only an OK setup notifies initListener; every other response code is logged under the same
     * service-unavailable error code and no listener is called, so isBillingReady() stays false
     * for callers.
     */
    private BillingClientStateListener stateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    // The BillingClient is ready.
                    C1Logger.debug("In app billing client initialized successfully");
                    if (initListener != null) {
                        initListener.onPurchaseServiceConnected();
                    }
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    C1Logger.error(ERROR_CODE_BILLING_SERVICE_UNAVAILABLE, "In app billing service disconnected");
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    C1Logger.error(ERROR_CODE_BILLING_SERVICE_UNAVAILABLE, "In app billing service currently unavailable");
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    C1Logger.error(ERROR_CODE_BILLING_SERVICE_UNAVAILABLE, "In app billing unavailable");
                    break;

                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    C1Logger.error(ERROR_CODE_BILLING_SERVICE_UNAVAILABLE, "In app item is not yet available");
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    C1Logger.error(ERROR_CODE_BILLING_SERVICE_UNAVAILABLE, "In app billing developer error");
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                    C1Logger.error(ERROR_CODE_BILLING_SERVICE_UNAVAILABLE, "In app billing unavailable due to unknown error");
                    break;

                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    C1Logger.error(ERROR_CODE_BILLING_SERVICE_UNAVAILABLE, "In app item already owned (shouldn't happen)");
                    break;

                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    C1Logger.error(ERROR_CODE_BILLING_SERVICE_UNAVAILABLE, "Item could not be found in purchase history.");
                    break;
                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                    C1Logger.error(ERROR_CODE_BILLING_SERVICE_UNAVAILABLE, "In service timeout");
                    break;
                default:
                    C1Logger.error(ERROR_CODE_BILLING_SERVICE_UNAVAILABLE, "Unknown state: " + billingResult.getResponseCode());
                    break;
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
        }
    };

    BillingManager(Context context,
            PurchaseStorage purchaseSession,
            InitInAppPurchasesListener initListener,
            PurchaseFailureListener failureListener,
            PurchaseSuccessListener successListener) {
        this.context = context;
        this.purchaseSession = purchaseSession;
        this.initListener = initListener;
        this.failureListener = failureListener;
        this.successListener = successListener;
    }

    void querySkuDetails(List<String> skus, final WebServiceCallback<List<SkuDetails>> callback) {
        if (isBillingReady()) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                    .setSkusList(skus)
                    .setType(BillingClient.SkuType.SUBS);

            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {

                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // A non-OK response still reaches onSuccess, with this empty list; onFailure
                    // is used only when the client is not ready.
                    List<SkuDetails> skuDetailsCollection = new ArrayList<>();

                    int responseCode = billingResult.getResponseCode();

                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // On OK the library's list is handed over as it arrives.
                        skuDetailsCollection = skuDetailsList;
                    }

                    callback.onSuccess(ApiResponseStatus.OK, skuDetailsCollection);
                }
            });
        } else {
            Exception e = new Exception("Billing client unavailable");
            callback.onFailure(e);
        }
    }

    void connect() {
        // A new client is built only when none exists, that is on first use or after disconnect();
        // when a client exists but is not yet ready, the call does nothing.
        if (billingClient == null) {
            // establish a connection with the billing server
            billingClient = BillingClientFactory.createBillingClient(context, this);
            // The setup result arrives later in stateListener.
            billingClient.startConnection(stateListener);
        } else if (billingClient.isReady()) {
            // already connected
            if (initListener != null) {
                // The client is already set up, so the init listener is told at once instead of
                // waiting for a setup callback.
                initListener.onPurchaseServiceConnected();
            }
        }
    }

    boolean isBillingReady() {
        return billingClient != null && billingClient.isReady();
    }

    Map<String, PurchasedItem> queryPurchasedItems() {
        Map<String, PurchasedItem> purchaseMap = new HashMap<>();

        if (!isBillingReady()) {
            C1Logger.verbose("In app billing client not ready");
        } else {
            // This query is used only to check the response code; the list itself comes from a
            // second query through queryPurchases.
            Purchase.PurchasesResult storeSubsPurchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            int responseCode = storeSubsPurchaseResult.getBillingResult().getResponseCode();

            if (responseCode != BillingClient.BillingResponseCode.OK) {
                C1Logger.verbose("Error requesting purchased items (Response Code " + responseCode + ")");
            } else {
                List<Purchase> purchases = queryPurchases(false);
                purchaseMap = toPurchasedItems(purchases);
            }
        }

        // Empty when the client is not ready or the response code is not OK.
        return purchaseMap;
    }

    private Map<String, PurchasedItem> toPurchasedItems(List<Purchase> purchases) {
        Map<String, PurchasedItem> purchaseMap = new HashMap<>();
        for (Purchase purchase : purchases) {
            String sku = purchase.getSku();
            String receipt = purchase.getOriginalJson();
            String signature = purchase.getSignature();
            // Keyed by SKU, so a later purchase with the same SKU replaces an earlier one.
            purchaseMap.put(sku, new PurchasedItem(sku, receipt, signature));
        }
        return purchaseMap;
    }

    /**
     * With the client not ready, true gives null and false gives an empty list; callers that need
     * to tell "unavailable" from "nothing owned" pass true.
     */
    List<Purchase> queryPurchases(boolean nullOnError) {
        if (!isBillingReady()) {
            return nullOnError ? null : new LinkedList<>();
        }

        List<Purchase> purchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
        // A null list from the library is kept when nullOnError is true and replaced with an empty
        // list otherwise.
        if (!nullOnError && purchases == null) {
            purchases = new LinkedList<>();
        }

        return purchases;
    }

    /**
     * Returning normally means only that the flow was launched or a failure reported; the purchase
     * result arrives later in onPurchasesUpdated.
     */
    void launchPurchase(final Activity activity, String sku) {
        if (!isBillingReady()) {
            C1Logger.verbose("[makePurchase] In app billing service not available");
            failureListener.onPurchaseFailure(ERROR_CODE_BILLING_SERVICE_UNAVAILABLE, "[makePurchase] BillingClient not available", false);
            return;
        }

        // Done before the SKU query, so it happens even when the query later reports an error.
        purchaseSession.removeAssignedPurchase(sku);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku))
                .setType(BillingClient.SkuType.SUBS);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                int responseCode = billingResult.getResponseCode();

                // Only the first details entry is used, since the query asked for exactly one SKU;
                // an empty or null list counts as an error.
                if (responseCode == BillingClient.BillingResponseCode.OK
                        && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    C1Logger.verbose("Purchase starting");

                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList.get(0))
                            .build();
                    billingClient.launchBillingFlow(activity, flowParams);
                } else {
                    C1Logger.verbose("Error requesting purchased item to make purchase (Response Code " + responseCode + ")");
                    failureListener.onPurchaseFailure(ERROR_CODE_QUERY_PRODUCT_FAILED, "[makePurchase] Error requesting purchased item for purchase.", false);
                }
            }
        });
    }

    void acknowledgePurchase(final Purchase purchase, final AcknowledgeListener listener) {
        if (!isBillingReady()) {
            // A synthetic SERVICE_DISCONNECTED result lets callers handle "not ready" through the
            // same listener path as a real reply.
            BillingResult result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build();
            listener.onAcknowledgeResult(result, null);
            return;
        }

        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        AcknowledgePurchaseParams params = builder.build();
        AcknowledgePurchaseResponseListener responseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                // The purchase is passed back only on OK, so a null purchase tells the listener
                // the acknowledgement did not go through.
                listener.onAcknowledgeResult(billingResult, billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? purchase : null);
            }
        };

        billingClient.acknowledgePurchase(params, responseListener);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // An OK code with a null list is treated as a failure; otherwise each purchase is
        // forwarded separately.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                successListener.onPurchased(purchase);
            }
        } else {
            C1Logger.verbose("Purchase flow ended without a purchase (Response Code " + responseCode + ")");
            // Only a user cancellation sets the third argument to true; every other code passes
            // false.
            failureListener.onPurchaseFailure(ERROR_CODE_BILLING_START_FAILED, "[makePurchase] Purchase flow ended with response code " + responseCode,
                    responseCode == BillingClient.BillingResponseCode.USER_CANCELED);
        }
    }

    void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
            // Clearing the field makes isBillingReady() false and lets the next connect() create a
            // fresh client.
            billingClient = null;
        }
    }
}
