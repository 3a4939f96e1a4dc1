/*
 * Stand-in for Google Play Billing Library 3 (the SkuDetails API), which the registry does not serve: only the
 * members that the C1 Connector SDK calls. See BillingClient.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A billing client with no Play Store behind it. It connects, and answers unpaid: no purchases and no products,
 * and no flow that buys, unless a test gives it some with {@link #setStoreForTests} and {@link #setFlowOutcomeForTests}. Listeners are called on the main thread, as the
 * real client calls them.
 */
public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static List<Purchase> storePurchases = Collections.emptyList();
    private static List<SkuDetails> storeProducts = Collections.emptyList();

    /**
     * What the store holds, for a test: the user's purchases and the products on sale. Unset, both are empty.
     */
    public static void setStoreForTests(List<Purchase> purchases, List<SkuDetails> products) {
        storePurchases = new ArrayList<>(purchases);
        storeProducts = new ArrayList<>(products);
    }

    private static int flowResponseCode = BillingResponseCode.BILLING_UNAVAILABLE;
    private static Purchase flowPurchase;

    /**
     * How the next billing flows end, for a test: with this response code and the purchase made, which the store
     * then holds. Unset, a flow ends as billing unavailable.
     */
    public static void setFlowOutcomeForTests(int responseCode, Purchase bought) {
        flowResponseCode = responseCode;
        flowPurchase = bought;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : storeProducts) {
            if (params.getSkusList().contains(product.getSku()) && params.getSkuType().equals(product.getType())) {
                found.add(product);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), found);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : storePurchases) {
            if (skuType.equals(purchase.getType())) {
                found.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), found);
    }

    /**
     * The flow ends at once, as {@link #setFlowOutcomeForTests} set it: unless a test says otherwise, as unavailable.
     */
    public BillingResult launchBillingFlow(android.app.Activity activity, BillingFlowParams params) {
        final BillingResult result = result(flowResponseCode);
        final List<Purchase> bought = flowPurchase == null ? null : Collections.singletonList(flowPurchase);
        if (bought != null) {
            storePurchases = new ArrayList<>(storePurchases);
            storePurchases.addAll(bought);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result, bought);
                }
            }
        });
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        boolean owned = false;
        for (Purchase purchase : storePurchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.acknowledge();
                owned = true;
            }
        }
        final BillingResult result = result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
