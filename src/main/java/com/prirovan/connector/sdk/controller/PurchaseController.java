package com.prirovan.connector.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.prirovan.connector.sdk.C1Connector;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorAssignPurchasesResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorPurchaseResponse;
import com.prirovan.connector.sdk.model.PurchaseItem;
import com.prirovan.connector.sdk.model.PurchasedItem;
import com.prirovan.connector.sdk.remoting.WebServiceCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurchaseController {
    public static final String TAG = "PurchaseController";

    /**
     * Error codes passed to the result handler. They are public, so callers may match on these
     * values.
     */
    public static final int ERROR_CODE_ACKNOWLEDGE_FAILED = 10007;
    public static final int ERROR_CODE_REGISTER_FAILED = 10006;
    public static final int ERROR_CODE_PURCHASE_PENDING = 10005;
    public static final int ERROR_CODE_BILLING_START_FAILED = 10004;
    public static final int ERROR_CODE_NO_PRODUCTS = 10003;
    public static final int ERROR_CODE_QUERY_PRODUCT_FAILED = 10002;
    public static final int ERROR_CODE_BILLING_SERVICE_UNAVAILABLE = 10001;

    @Deprecated
    public static final int ERROR_CODE_PARSE_PURCHASE = 5002;
    @Deprecated
    public static final int ERROR_CODE_PURCHASE_FAILED = 5001;

    @Deprecated
    public static final int DEFAULT_PURCHASE_REQUEST_CODE = 1001;

    public static final String PURCHASE_PREFERENCES = "com.prirovan.connector.sdk.purchases";
    public static final String ASSIGNED_PURCHASES = "assigned_purchases";
    public static final String REGISTERED_PURCHASES = "registered_purchases";
    public static final String PURCHASE_REGISTRATION_TRACKING_ID = "purchase_tracking_id";
    public static final String PURCHASE_ASSIGNMENT_USER_ID = "purchase_user_id";

    private PurchaseStorage purchaseSession;
    private BillingManager billingManager;
    private PurchaseSyncManager coordinator;

    private boolean paused;
    private boolean purchaseInProgress;
    private PurchaseResultDispatcher resultDispatcher;

    // Forwards purchase failures to the result dispatcher, if any.
    private BillingManager.PurchaseFailureListener failureListener = new BillingManager.PurchaseFailureListener() {
        @Override
        public void onPurchaseFailure(int errorCode, String message, boolean reportable) {
            // Failures are dropped when no result handler was given.
            if (resultDispatcher != null) {
                resultDispatcher.onPurchaseFailure(errorCode, message, reportable);
            }
        }
    };

    // Hands a purchase just bought to the sync manager.
    private BillingManager.PurchaseSuccessListener successListener = new BillingManager.PurchaseSuccessListener() {
        @Override
        public void onPurchased(Purchase purchase) {
            coordinator.registerBoughtPurchase(purchase);
        }
    };

    public PurchaseController(C1Connector connector, Context context,
            InitInAppPurchasesListener initInAppListener,
            PurchaseResultHandler purchaseResultHandler) {

        // Stays null when no handler is passed; the sync manager receives it as it is.
        this.resultDispatcher = purchaseResultHandler == null ? null : new PurchaseResultDispatcher(purchaseResultHandler);
        this.purchaseSession = new PurchaseStorage(context);
        // Field initializers have already run, so failureListener and successListener are non-null
        // here.
        this.billingManager = new BillingManager(context, purchaseSession, initInAppListener, failureListener, successListener);
        // Built last because it takes the storage, billing manager and dispatcher created above.
        this.coordinator = new PurchaseSyncManager(connector, billingManager, purchaseSession, initInAppListener, resultDispatcher);
    }

    /**
     * Assign a previously registered purchase to a user.
     *
     * @param userId the id of the user
     * @param purchaseId the purchase id received after registration
     * @param callback a callback to get notified about the result
     */
    public void assignPurchaseToUser(String userId, CharSequence purchaseId, WebServiceCallback<C1ConnectorPurchaseResponse> callback) {
        coordinator.assignPurchaseToUser(userId, purchaseId, callback);
    }

    /**
     * Assign the subscription purchases known to the billing client to a user, without a callback.
     *
     * @param userId the id of the user
     */
    @Deprecated
    public void assignPurchasesToUser(String userId) {
        assignPurchasesToUser(userId, null);
    }

    /**
     * Assign the subscription purchases known to the billing client to a user.
     *
     * @param userId the id representing the user for which the purchases need to be registered.
     * @param registerPurchaseCallback the callback which gets notified once the purchase registration calls complete.
     */
    public void assignPurchasesToUser(String userId, WebServiceCallback<C1ConnectorAssignPurchasesResponse> registerPurchaseCallback) {
        // When the billing client is not ready, this passes an empty list rather than null.
        List<Purchase> purchases = billingManager.queryPurchases(false);
        coordinator.assignPurchases(userId, purchases, registerPurchaseCallback);
    }

    /**
     * Remove the user id stored by previous assignPurchasesToUser calls.
     */
    public void clearUser() {
        purchaseSession.clearPurchaseUserId();
    }

    /**
     * Connect to the billing service.
     */
    public void init() {
        billingManager.connect();
    }

    /**
     * Initializes the purchases with the subscription purchases known to the billing client.
     */
    public void initPurchases() {
        // When the billing client is not ready, this passes an empty list rather than null.
        List<Purchase> purchases = billingManager.queryPurchases(false);
        coordinator.initPurchases(purchases);
    }

    /**
     * Starts the purchase flow to buy the given SKU.
     *
     * @param activity the activity from which the purchase flow is started
     * @param productSku the product to purchase
     * @param userId ignored
     */
    @Deprecated
    public void makePurchase(Activity activity, String productSku, String userId) {
        makePurchase(activity, productSku);
    }

    /**
     * Starts the purchase flow to buy the given SKU.
     *
     * @param activity the activity from which the purchase flow is started
     * @param productSku the product to purchase
     */
    public void makePurchase(Activity activity, String productSku) {
        billingManager.launchPurchase(activity, productSku);
        // Set even when launchPurchase fails at once, so the next onResume still skips
        // reinitialization.
        purchaseInProgress = true;
    }

    /**
     * Must be called when the established connection is no longer needed such as when exiting the
     * application.
     */
    public void onDestroy() {
        billingManager.disconnect();
    }

    /**
     * Must be called when the application or activity which has purchases enabled gets paused.
     * Causes a reinitialization of the purchases when resumed.
     */
    public void onPause() {
        // paused is never reset, so after the first pause every resume qualifies for
        // reinitialization.
        this.paused = true;
    }

    /**
     * Must be called when the application or activity which has purchases enabled resumes.
     * Reinitializes the purchases after a pause when the billing client is ready, unless a
     * purchase has just been started.
     */
    public void onResume() {
        // The purchase flow pauses and resumes the activity. purchaseInProgress suppresses one
        // reinitialization for that round trip and is cleared on every resume.
        if (paused && !purchaseInProgress && billingManager.isBillingReady()) {
            initPurchases();
        }
        purchaseInProgress = false;
    }

    /**
     * Query the list of available subscriptions. The billing service must have been connected
     * via init() prior to this call, otherwise the callback receives a failure.
     *
     * @param skus list of skus which need to be queried
     * @param callback gets notified on the response for querying the list of available subscriptions
     */
    public void queryAvailableSubscriptions(List<String> skus, WebServiceCallback<List<SkuDetails>> callback) {
        billingManager.querySkuDetails(skus, callback);
    }

    /**
     * Queries the purchased subscription items.
     *
     * @return the purchased items by SKU
     */
    @Deprecated
    public Map<String, PurchasedItem> queryPurchasedItems() {
        return billingManager.queryPurchasedItems();
    }

    /**
     * Queries the subscriptions associated with the user.
     * <p>
     * @return a list of Purchase instances, or null when the billing client is not ready or
     * provides no list.
     */
    public List<Purchase> querySubscriptions() {
        return billingManager.queryPurchases(true);
    }

    /**
     * Register a purchase by providing its components directly.
     *
     * @param purchaseToken purchase token for correlation of the purchase registration
     * @param userId id of the user for which the purchase needs to be registered
     * @param productId the id of the product for which a purchase gets registered
     * @param receipt receipt for the product purchased
     * @param signature signature for the product purchased
     */
    public boolean registerPurchase(String purchaseToken, String userId, String productId, String receipt, String signature) {
        // The result comes from the sync manager and no callback is involved.
        return coordinator.registerPurchaseSilently(userId, receipt, signature, productId, userId, purchaseToken);
    }

    /**
     * Register a purchase by providing its components directly.
     *
     * @param purchaseToken purchase token for correlation of the purchase registration
     * @param userId id of the user for which the purchase needs to be registered
     * @param productId the id of the product for which a purchase gets registered
     * @param receipt receipt for the product purchased
     * @param signature signature for the product purchased
     * @param campaignIdentifier an optional campaign identifier
     * @param registerPurchaseCallback callback to get notified about the result of the registration
     */
    public boolean registerPurchase(String purchaseToken, String userId, String productId, String receipt, String signature, String campaignIdentifier, WebServiceCallback<C1ConnectorPurchaseResponse> registerPurchaseCallback) {
        return coordinator.registerPurchase(userId, receipt, signature, productId, userId, purchaseToken, registerPurchaseCallback);
    }

    public boolean registerPurchase(String purchaseToken, String userId, String productId, String receipt, String signature, String campaignIdentifier) {
        return coordinator.registerPurchaseSilently(userId, receipt, signature, productId, userId, purchaseToken);
    }

    public boolean registerPurchase(String purchaseToken, String userId, String productId, String receipt, String signature, WebServiceCallback<C1ConnectorPurchaseResponse> registerPurchaseCallback) {
        return coordinator.registerPurchase(userId, receipt, signature, productId, userId, purchaseToken, registerPurchaseCallback);
    }

    @Deprecated
    public int getPurchaseRequestCode() {
        return -1;
    }

    @Deprecated
    public void setPurchaseRequestCode(int requestCode) {
        // no longer supported
    }

    /**
     * Always returns false.
     */
    @Deprecated
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // no longer supported
        return false;
    }

    /**
     * No longer supported.
     *
     * @param skus ignored
     * @return always null
     */
    @Deprecated
    public List<PurchaseItem> queryAvailablePurchaseItems(ArrayList<String> skus) {
        // no longer supported
        return null;
    }
}
