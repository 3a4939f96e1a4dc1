/*
 * Drives Play Billing purchases through acknowledgement, registration and user assignment on the
 * connector, recording each server-side success in PurchaseStorage so later runs skip it.
 * initPurchases handles a batch: it works out which purchases still need each step, sizes an
 * InitProgressTracker with those counts, and each asynchronous callback reports one outcome to the
 * tracker, whose completion listener notifies the init listener and clears the in-progress flag.
 * registerBoughtPurchase handles one fresh purchase and reports to the dispatcher, while
 * assignPurchases assigns a given list and aggregates results for its caller. Updates to the
 * stored sets are done while holding the lock on this manager, since callbacks may run
 * concurrently.
 */
package com.prirovan.connector.sdk.controller;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.prirovan.connector.sdk.C1Connector;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorAssignPurchasesResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorPurchaseDetailResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorPurchaseResponse;
import com.prirovan.connector.sdk.exception.PreferencesException;
import com.prirovan.connector.sdk.logging.C1Logger;
import com.prirovan.connector.sdk.model.PurchaseIdentity;
import com.prirovan.connector.sdk.remoting.ApiResponseStatus;
import com.prirovan.connector.sdk.remoting.WebServiceCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PurchaseSyncManager {

    private C1Connector connector;
    private BillingManager acknowledger;
    private PurchaseStorage storage;
    private InitInAppPurchasesListener initListener;
    private AssignedPurchasesCallbackHelper assignCallbackHelper;
    private PurchaseResultDispatcher dispatcher;
    /**
     * Set to the input list size by assignPurchases and decremented by its per-purchase callbacks;
     * reaching zero on the success path only logs.
     */
    private int pendingAssignCount = 0;

    PurchaseSyncManager(C1Connector connector, BillingManager acknowledger, PurchaseStorage storage, InitInAppPurchasesListener initListener, PurchaseResultDispatcher dispatcher) {
        this.connector = connector;
        this.acknowledger = acknowledger;
        this.storage = storage;
        this.initListener = initListener;
        this.dispatcher = dispatcher;
    }

    /**
     * Later entries overwrite earlier ones with the same SKU, so two purchases of SKU "x" leave
     * only the second in the map.
     */
    private Map<String, Purchase> mapBySku(List<Purchase> purchases) {
        Map<String, Purchase> purchasesBySku = new HashMap<>();
        for (Purchase purchase : purchases) {
            purchasesBySku.put(purchase.getSku(), purchase);
        }
        return purchasesBySku;
    }


    // Assign purchases
    void assignPurchases(String userId, List<Purchase> purchasesForAssign, final WebServiceCallback<C1ConnectorAssignPurchasesResponse> callback) {

        // Get assigned purchases
        final Set<PurchaseIdentity> assigned = storage.getAssignedPurchases(userId);
        C1Logger.verbose("#ASSIGN assignPurchasesToUser Purchases: " + assigned.toString());

        // The earlier getAssignedPurchases call has already stored userId, so
        // getUnassignedPurchases finds a matching id and reads the stored set instead of resetting
        // it.
        final Map<String, Purchase> purchasesBySku = mapBySku(purchasesForAssign);
        List<Purchase> toAssign = storage.getUnassignedPurchases(purchasesBySku, userId);

        // An empty list with a callback answers at once with an empty id array; with no callback
        // an empty list falls through to the loop, which then does nothing.
        if (toAssign.isEmpty() && callback != null) {
            callback.onSuccess(ApiResponseStatus.OK, new C1ConnectorAssignPurchasesResponse(new String[0]));
        } else {
            if (callback == null) {
                assignCallbackHelper = null;
            } else {
                // The helper expects one report per purchase actually sent, toAssign.size() in
                // total.
                assignCallbackHelper = new AssignedPurchasesCallbackHelper(toAssign.size(), callback);
            }
            pendingAssignCount = purchasesForAssign.size();
            for (final Purchase purchase : toAssign) {

                WebServiceCallback<C1ConnectorPurchaseResponse> assignCallback = new WebServiceCallback<C1ConnectorPurchaseResponse>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, C1ConnectorPurchaseResponse response) {
                        if (status == ApiResponseStatus.OK) {
                            // The lock keeps concurrent callbacks from interleaving their add and
                            // save on the shared assigned set.
                            synchronized (PurchaseSyncManager.this) {
                                // Only an OK status is recorded and passed to the helper; any
                                // other status is dropped but still counts down.
                                assigned.add(new PurchaseIdentity(purchase));
                                storage.savePurchaseSet("assigned_purchases", assigned);
                                if (assignCallbackHelper != null) {
                                    assignCallbackHelper.addOnSuccess(response);
                                }
                            }
                        }
                        pendingAssignCount--;
                        if (0 == pendingAssignCount) {
                            C1Logger.verbose("#ASSIGN All done.");
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (assignCallbackHelper != null) {
                            assignCallbackHelper.addOnCancel();
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        pendingAssignCount--;
                        C1Logger.error("#ASSIGN Error");
                        if (assignCallbackHelper != null) {
                            assignCallbackHelper.addOnFailure(exception);
                        }
                    }
                };
                // Purchases are sent by token with no user id, so the userId argument of
                // assignPurchases only selects which stored assigned set is used.
                assignPurchaseToUser(null, purchase.getPurchaseToken(), assignCallback);
            }
        }
    }

    /**
     * A PreferencesException thrown while starting the call is routed to callback.onFailure, so
     * callers handle every error through the callback.
     */
    void assignPurchaseToUser(String userId, CharSequence purchase_token, WebServiceCallback<C1ConnectorPurchaseResponse> callback) {
        try {
            connector.assignPurchasesToUser(userId, purchase_token, callback);
        } catch (PreferencesException e) {
            C1Logger.error("Error registering purchase.", e);
            callback.onFailure(e);
        }
    }


    // Purchase initialization (registration and/or assignment) for a list of purchases
    private InitProgressTracker initTracker;
    /**
     * Set under the lock by initPurchases and cleared only in the tracker's completion listener,
     * so while a run is open, further calls return without doing anything.
     */
    private boolean initInProgress;

    void initPurchases(List<Purchase> activeOwnedSubscriptionsAndInAppsOrUnconsumedPurchases) {

        // Check and set happen under one lock so two concurrent calls cannot both start a run; the
        // losing call is dropped, not queued.
        synchronized (this) {
            if (initInProgress) {
                return;
            } else {
                initInProgress = true;
            }
        }

        // Load storage
        final String trackingId = connector.getTrackingId();
        final String purchaseUserId = connector.getUserId();

        // These reads reset a stored set when the tracking id or user id changed, so a new user or
        // tracking id makes every active purchase look unregistered or unassigned.
        final Set<PurchaseIdentity> registered = storage.getRegisteredPurchases(trackingId);
        final Set<PurchaseIdentity> assigned = storage.getAssignedPurchases(purchaseUserId);
        // Read after getAssignedPurchases, so this is the user id that call just stored or
        // confirmed.
        final String cachedPurchaseUserId = storage.getPurchaseUserId();

        // Active purchases that have not been previously registered and/or assigned
        final List<Purchase> unregisteredPurchases = filterUnregistered(activeOwnedSubscriptionsAndInAppsOrUnconsumedPurchases, registered);
        // filterUnregistered serves both lists: it keeps purchases whose identity is absent from
        // the given set.
        final List<Purchase> unassignedPurchases = filterUnregistered(activeOwnedSubscriptionsAndInAppsOrUnconsumedPurchases, assigned);

        final List<Purchase> purchasesForAck = new ArrayList<>();
        for (final Purchase purchase : activeOwnedSubscriptionsAndInAppsOrUnconsumedPurchases) {
            // An unacknowledged purchase is added to both lists even if storage already records
            // it, so it goes through acknowledgement and registration again.
            if (!purchase.isAcknowledged()) {
                // Keep track of all the unacknowledged purchases
                purchasesForAck.add(purchase);

                // They still need to be registered
                if (!unregisteredPurchases.contains(purchase)) {
                    // The contains check keeps a purchase from being listed twice when the set
                    // filter already included it.
                    unregisteredPurchases.add(purchase);
                }
                // Same for assignment
                if (!unassignedPurchases.contains(purchase)) {
                    unassignedPurchases.add(purchase);
                }
            }
        }

        // Logging
        C1Logger.verbose("#INIT " + activeOwnedSubscriptionsAndInAppsOrUnconsumedPurchases.size() + " active purchases: " + activeOwnedSubscriptionsAndInAppsOrUnconsumedPurchases.toString());
        C1Logger.verbose("#INIT " + purchasesForAck.size() + " unacknowledged purchases: " + purchasesForAck.toString());
        C1Logger.verbose("#INIT " + registered.size() + " registered purchases: " + registered.toString());
        C1Logger.verbose("#INIT " + assigned.size() + " assigned purchases: " + assigned.toString());

        // The tracker is built from the final list sizes, after unacknowledged purchases were
        // added.
        createInitTracker(activeOwnedSubscriptionsAndInAppsOrUnconsumedPurchases, purchasesForAck, unregisteredPurchases, unassignedPurchases);

        // With nothing to do no callback will ever report, so completion is checked right away to
        // let the listener fire and the flag clear.
        if (purchasesForAck.isEmpty() && unregisteredPurchases.isEmpty() && unassignedPurchases.isEmpty()) {
            initTracker.checkCompletion();
        } else {
            for (Purchase purchase : activeOwnedSubscriptionsAndInAppsOrUnconsumedPurchases) {
                // Branch order matters: acknowledgement or registration takes priority, assignment
                // happens only with a cached user id, and an unassigned purchase with no user is
                // counted as a consumable alternate. A purchase already acknowledged, registered
                // and assigned reports nothing to the tracker.
                if (purchasesForAck.contains(purchase) || unregisteredPurchases.contains(purchase)) {
                    // needs acknowledgement OR needs registration
                    acknowledgeAndRegister(purchase, registered, assigned, cachedPurchaseUserId);
                } else if (!TextUtils.isEmpty(cachedPurchaseUserId) && unassignedPurchases.contains(purchase)) {
                    // Registered but not yet assigned to the current user --- assign it
                    assignPurchase(purchase, assigned);
                } else if (unassignedPurchases.contains(purchase)) {
                    initTracker.addConsumableAltSku(purchase);
                }
            }
        }
    }

    private void createInitTracker(List<Purchase> activeOwnedSubscriptionsAndInAppsOrUnconsumedPurchases, List<Purchase> purchasesForAck, List<Purchase> unregisteredPurchases, List<Purchase> unassignedPurchases) {
        // The completion listener runs under the manager lock, notifies only an
        // InitInAppPurchasesListener2, and then allows the next initPurchases run.
        initTracker = new InitProgressTracker(activeOwnedSubscriptionsAndInAppsOrUnconsumedPurchases.size(), purchasesForAck.size(), unregisteredPurchases.size(), unassignedPurchases.size(), new InitProgressTracker.InitCompletionListener() {
            @Override
            public void onComplete() {
                synchronized (PurchaseSyncManager.this) {
                    C1Logger.verbose("#INIT finished purchase initialization");
                    if (initListener != null && (initListener instanceof InitInAppPurchasesListener2)) {
                        ((InitInAppPurchasesListener2) initListener).onPurchasesInitialized(initTracker.buildResponse());
                    }
                    initInProgress = false;
                }
            }
        });
    }

    /**
     * Acknowledges the purchase when needed, then registers it; every path ends by reporting to
     * the tracker so its counts can complete.
     */
    private void acknowledgeAndRegister(final Purchase purchase, final Set<PurchaseIdentity> registered, final Set<PurchaseIdentity> assigned, final String purchaseUserId) {
        final WebServiceCallback<C1ConnectorPurchaseResponse> callback = new WebServiceCallback<C1ConnectorPurchaseResponse>() {
            @Override
            public void onSuccess(ApiResponseStatus status, C1ConnectorPurchaseResponse response) {
                // The response is read for logging before its status is checked.
                C1Logger.verbose("#INIT registered purchase: " + purchase.getSku() + " as: " + response.getPurchase_id());
                if (status == ApiResponseStatus.OK) {
                    synchronized (PurchaseSyncManager.this) {
                        registered.add(new PurchaseIdentity(purchase));
                        storage.savePurchaseSet("registered_purchases", registered);
                        // A registered purchase is also recorded as assigned when either a user id
                        // or a JSON web token is present.
                        if (!TextUtils.isEmpty(purchaseUserId) || !TextUtils.isEmpty(connector.getJSONWebToken())) {
                            assigned.add(new PurchaseIdentity(purchase));
                            storage.savePurchaseSet("assigned_purchases", assigned);
                        }
                    }
                }
                // The in-app count is reported for every onSuccess, whatever the status.
                initTracker.addInAppSku(purchase);
                // Without both a user id and a token the purchase counts as a consumable alternate
                // instead of a consumable.
                if (TextUtils.isEmpty(purchaseUserId) && TextUtils.isEmpty(connector.getJSONWebToken())) {
                    initTracker.addConsumableAltSku(purchase);
                } else {
                    initTracker.addConsumableSku(purchase);
                }
            }

            @Override
            public void onCancel() {
                // Cancellation and failure both count as alternates for the in-app and consumable
                // steps.
                initTracker.addInAppAltSku(purchase);
                initTracker.addConsumableAltSku(purchase);
            }

            @Override
            public void onFailure(Exception exception) {
                C1Logger.error("#INIT register Error");
                initTracker.addInAppAltSku(purchase);
                initTracker.addConsumableAltSku(purchase);
            }
        };
        // An acknowledged purchase reaches here only because it is unregistered, so it skips
        // straight to registration.
        if (!purchase.isAcknowledged()) {
            C1Logger.verbose("#INIT acknowledge: " + purchase.getOriginalJson());
            acknowledger.acknowledgePurchase(purchase, new BillingManager.AcknowledgeListener() {
                @Override
                public void onAcknowledgeResult(@NonNull BillingResult billingResult, @Nullable Purchase acknowledgedPurchase) {
                    // A null purchase or any non-OK code ends this purchase as alternate on all
                    // three counts, with no registration attempted.
                    if (acknowledgedPurchase == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        initTracker.addSubsAltSku(purchase);
                        initTracker.addInAppAltSku(purchase);
                        initTracker.addConsumableAltSku(purchase);
                        return;
                    }
                    C1Logger.verbose("#INIT registering: " + acknowledgedPurchase.getOriginalJson());
                    // The subscription count is reported only on this acknowledge path, before
                    // registration starts.
                    initTracker.addSubsSku(purchase);
                    // Registration uses the acknowledged purchase's JSON, signature and SKU.
                    registerWithDefaults(null, acknowledgedPurchase.getOriginalJson(), acknowledgedPurchase.getSignature(), acknowledgedPurchase.getSku(), purchaseUserId, callback);
                }
            });
        } else {
            C1Logger.verbose("#INIT registering: " + purchase.getOriginalJson());
            registerWithDefaults(null, purchase.getOriginalJson(), purchase.getSignature(), purchase.getSku(), purchaseUserId, callback);
        }
    }

    // A purchase just bought: acknowledged, registered (and assigned when a user is known), its outcome dispatched
    void registerBoughtPurchase(final Purchase purchase) {
        // The user id is captured once here; the callbacks use it even if the connector's user
        // changes meanwhile.
        final String purchaseUserId = connector.getUserId();
        final WebServiceCallback<C1ConnectorPurchaseResponse> callback = new WebServiceCallback<C1ConnectorPurchaseResponse>() {
            @Override
            public void onSuccess(ApiResponseStatus status, C1ConnectorPurchaseResponse response) {
                C1Logger.verbose("#BUY registered purchase: " + purchase.getSku() + " as: " + response.getPurchase_id());
                synchronized (PurchaseSyncManager.this) {
                    // The stored sets are re-read on success instead of held from the start; a
                    // changed tracking id or user id resets them before the purchase is added.
                    Set<PurchaseIdentity> registered = storage.getRegisteredPurchases(connector.getTrackingId());
                    registered.add(new PurchaseIdentity(purchase));
                    storage.savePurchaseSet("registered_purchases", registered);
                    if (!TextUtils.isEmpty(purchaseUserId) || !TextUtils.isEmpty(connector.getJSONWebToken())) {
                        Set<PurchaseIdentity> assigned = storage.getAssignedPurchases(purchaseUserId);
                        assigned.add(new PurchaseIdentity(purchase));
                        storage.savePurchaseSet("assigned_purchases", assigned);
                    }
                }
                if (dispatcher != null) {
                    // Success is dispatched with a newly constructed response, not data from the
                    // registration response.
                    dispatcher.onPurchaseSuccess(new C1ConnectorPurchaseDetailResponse());
                }
            }

            @Override
            public void onCancel() {
                dispatchFailure(PurchaseController.ERROR_CODE_REGISTER_FAILED, "Purchase registration canceled", true);
            }

            @Override
            public void onFailure(Exception exception) {
                C1Logger.error("#BUY register Error");
                dispatchFailure(PurchaseController.ERROR_CODE_REGISTER_FAILED, "Purchase registration failed: " + exception.getMessage(), false);
            }
        };
        acknowledger.acknowledgePurchase(purchase, new BillingManager.AcknowledgeListener() {
            @Override
            public void onAcknowledgeResult(@NonNull BillingResult billingResult, @Nullable Purchase acknowledgedPurchase) {
                // Only a null purchase counts as failure here; the response code is just reported
                // in the message.
                if (acknowledgedPurchase == null) {
                    dispatchFailure(PurchaseController.ERROR_CODE_ACKNOWLEDGE_FAILED, "Acknowledging the purchase failed (Response Code " + billingResult.getResponseCode() + ")", false);
                    return;
                }
                // Registration uses the original purchase's JSON, signature and SKU.
                registerWithDefaults(null, purchase.getOriginalJson(), purchase.getSignature(), purchase.getSku(), purchaseUserId, callback);
            }
        });
    }

    private void dispatchFailure(int errorCode, String message, boolean canceled) {
        if (dispatcher != null) {
            dispatcher.onPurchaseFailure(errorCode, message, canceled);
        }
    }

    /**
     * Assigns one already registered purchase during initPurchases and reports a consumable
     * outcome to the tracker.
     */
    private void assignPurchase(final Purchase purchase, final Set<PurchaseIdentity> assigned) {
        WebServiceCallback<C1ConnectorPurchaseResponse> callback = new WebServiceCallback<C1ConnectorPurchaseResponse>() {
            @Override
            public void onSuccess(ApiResponseStatus status, C1ConnectorPurchaseResponse response) {
                C1Logger.verbose("#INIT assigned purchase: " + purchase.getSku() + " as: " + response.getPurchase_id());
                if (status == ApiResponseStatus.OK) {
                    synchronized (PurchaseSyncManager.this) {
                        assigned.add(new PurchaseIdentity(purchase));
                        storage.savePurchaseSet("assigned_purchases", assigned);
                    }
                }
                // The consumable count is reported for every onSuccess, even when a non-OK status
                // left the purchase unrecorded.
                initTracker.addConsumableSku(purchase);

            }

            @Override
            public void onCancel() {
                initTracker.addConsumableAltSku(purchase);
            }

            @Override
            public void onFailure(Exception exception) {
                C1Logger.error("#INIT assign Error");
                initTracker.addConsumableAltSku(purchase);
            }
        };
        C1Logger.verbose("#INIT assigning: " + purchase.getOriginalJson());
        assignPurchaseToUser(null, purchase.getPurchaseToken(), callback);
    }

    /**
     * Registers with a null purchase token.
     */
    private boolean registerWithDefaults(String userID, String original_json, String signature, String sku, String purchase_user_id, WebServiceCallback<C1ConnectorPurchaseResponse> callback) {
        return registerPurchase(userID, original_json, signature, sku, purchase_user_id, null, callback);
    }

    /**
     * Only sku, JSON, token, signature and callback reach the connector; both user id arguments
     * are unused. Returns true once the call is handed off, false after routing a
     * PreferencesException to callback.onFailure.
     */
    boolean registerPurchase(String userID, String original_json, String signature, String sku, String purchase_user_id, String purchase_token, WebServiceCallback<C1ConnectorPurchaseResponse> callback) {
        try {
            connector.registerPurchase(sku, original_json, purchase_token, signature, callback);
            return true;
        } catch (PreferencesException e) {
            C1Logger.error("Error registering purchase.", e);
            callback.onFailure(e);
            return false;
        }
    }

    /**
     * Registers without touching storage or the tracker; outcomes are only logged on success and
     * ignored otherwise, and the result only says whether the call was started.
     */
    boolean registerPurchaseSilently(String userID, String original_json, String signature, String sku, String purchase_user_id, String purchase_token) {
        try {
            connector.registerPurchase(sku, original_json, purchase_token, signature, new WebServiceCallback<C1ConnectorPurchaseResponse>() {
                @Override
                public void onSuccess(ApiResponseStatus status, C1ConnectorPurchaseResponse response) {
                    C1Logger.verbose(status.name());
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFailure(Exception exception) {
                }
            });
            return true;
        } catch (PreferencesException e) {
            C1Logger.error("Error registering purchase.", e);
            return false;
        }
    }

    /**
     * Keeps input order; membership is tested by wrapping each Purchase in a new PurchaseIdentity.
     */
    private List<Purchase> filterUnregistered(Collection<Purchase> activeOwnedSubscriptionsAndInApps, Set<PurchaseIdentity> unassignedPurchases) {
        List<Purchase> unassigned = new ArrayList<>();
        for (Purchase purchase : activeOwnedSubscriptionsAndInApps) {
            if (!unassignedPurchases.contains(new PurchaseIdentity(purchase))) {
                unassigned.add(purchase);
            }
        }
        return unassigned;
    }
}
