package com.prirovan.connector.sdk.controller;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorInitializeInAppPurchasesResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Provider for managing and tracking the list of purchases from the various requests done for
 * initializing purchases. All requests provide their results by calling methods of this class.
 * This allows for tracking when the required number of results has been reached. The listener
 * then gets notified via onComplete() and can fetch the aggregated response.
 */
class InitProgressTracker {

    interface InitCompletionListener {
        void onComplete();
    }

    private int responseCode;
    private int minSubsCount;
    private int minInAppCount;
    private int minConsumableCount;

    private InitCompletionListener completionListener;

    /**
     * Sets, so the same SKU reported twice counts only once toward the minimums.
     */
    private Set<String> subsSkus;
    private Set<String> subsAltSkus;
    private Set<String> inAppSkus;
    private Set<String> inAppAltSkus;
    private Set<String> consumableSkus;
    private Set<String> consumableAltSkus;

    /**
     * Create a new tracker instance for initialized purchases together with the constraints which
     * need to be fulfilled to complete the initialization. As soon as the minimum required numbers
     * of purchases are reached the onComplete() method of the listener gets called.
     * @param responseCode the response code passed on to the built response
     * @param minSubsCount min number of subscriptions to be received before invoking onComplete()
     * @param minInAppCount min number of in-app item purchases to be received before invoking onComplete()
     * @param minConsumableCount min number of consumable item purchases to be received before invoking onComplete()
     * @param listener the listener to be notified when the minimum required progress has been
     *                 reached and results can be fetched
     */
    InitProgressTracker(int responseCode, int minSubsCount, int minInAppCount, int minConsumableCount, InitCompletionListener listener) {
        this.responseCode = responseCode;
        this.minSubsCount = minSubsCount;
        this.minInAppCount = minInAppCount;
        this.minConsumableCount = minConsumableCount;
        this.completionListener = listener;

        subsSkus = new HashSet<>();
        subsAltSkus = new HashSet<>();
        inAppSkus = new HashSet<>();
        inAppAltSkus = new HashSet<>();
        consumableSkus = new HashSet<>();
        consumableAltSkus = new HashSet<>();
    }

    synchronized void addSubsSku(Purchase purchase) {
        subsSkus.add(purchase.getSku());
        checkCompletion();
    }

    synchronized void addConsumableSku(Purchase purchase) {
        consumableSkus.add(purchase.getSku());
        checkCompletion();
    }

    synchronized void addSubsAltSku(Purchase purchase) {
        subsAltSkus.add(purchase.getSku());
        checkCompletion();
    }

    synchronized void addConsumableAltSku(Purchase purchase) {
        consumableAltSkus.add(purchase.getSku());
        checkCompletion();
    }

    synchronized void addInAppAltSku(Purchase purchase) {
        inAppAltSkus.add(purchase.getSku());
        checkCompletion();
    }

    synchronized void addInAppSku(Purchase purchase) {
        inAppSkus.add(purchase.getSku());
        checkCompletion();
    }

    /**
     * Primary and alternate SKUs count together: with minSubsCount 2, one subscription plus one
     * alternate subscription meets it. The check runs after every add, so once all minimums are
     * met onComplete fires again on each further add. With all minimums at 0 the first add
     * completes. Nothing fires before the first add. The listener runs while the tracker's lock is
     * held.
     */
    synchronized void checkCompletion() {
        if ((subsSkus.size() + subsAltSkus.size() >= minSubsCount) &&
                (inAppSkus.size() + inAppAltSkus.size() >= minInAppCount) &&
                (consumableSkus.size() + consumableAltSkus.size() >= minConsumableCount)) {

            // enough results received, notify the listener
            completionListener.onComplete();
        }
    }

    /**
     * Build a response object from the initially provided response code and the collected SKUs.
     */
    @NonNull
    synchronized C1ConnectorInitializeInAppPurchasesResponse buildResponse() {
        // hasNoAlternateSkus is true only when all three alternate sets are empty. hasPurchases
        // looks only at the primary sets, so results holding only alternates report no purchases.
        boolean hasNoAlternateSkus = subsAltSkus.isEmpty() && inAppAltSkus.isEmpty() && consumableAltSkus.isEmpty();
        boolean hasPurchases = !subsSkus.isEmpty() || !inAppSkus.isEmpty() || !consumableSkus.isEmpty();
        // Copies, so later adds do not alter a response that has already been built.
        return new C1ConnectorInitializeInAppPurchasesResponse(responseCode, hasNoAlternateSkus, hasPurchases,
                new ArrayList<>(subsSkus), new ArrayList<>(subsAltSkus),
                new ArrayList<>(inAppSkus), new ArrayList<>(inAppAltSkus),
                new ArrayList<>(consumableSkus), new ArrayList<>(consumableAltSkus));
    }
}
