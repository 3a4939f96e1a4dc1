package com.prirovan.connector.sdk.model.product;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.prirovan.connector.sdk.controller.BillingClientFactory;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetInAppOffersResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorRefreshStoreProductResponse;
import com.prirovan.connector.sdk.logging.C1Logger;
import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.remoting.ApiResponseStatus;
import com.prirovan.connector.sdk.remoting.WebService;
import com.prirovan.connector.sdk.remoting.WebServiceCallback;
import com.prirovan.connector.sdk.util.ModelPrinter;
import com.prirovan.connector.sdk.web.NetworkSecurity;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class retrieves and persists the in app offers (products) that exist within the application
 * and merges that information with the SkuDetails from the Play Store.
 * <p>
 * The billing methods in this class will wait for the Play Billing Library to be ready to execute and can
 * be called at any moment in the application lifecycle.
 * <p>
 * ====================
 * -> getStoreProduct()
 * ====================
 * Retrieves a single in-app offer and the connected Play Store product from the cache.
 * <p>
 * =======================
 * -> refreshInAppOffers()
 * =======================
 * Retrieves the in-app offers from the server and keeps a copy within SharedPreferences.
 * After retrieval of the server offers the Play Store product information will also be updated so that the
 * in-app offers and product data follow the changes on the server and in the Play Store.
 * <p>
 * ===========================
 * -> refreshStoreProduct()
 * ===========================
 * Retrieves the updated Play Store product information for a single product.
 */
public class C1ConnectorInAppOfferProvider implements PurchasesUpdatedListener {

    /**
     * Created on the first billing task and then reused. Null means no connection was ever
     * started.
     */
    private BillingClient billingClient;

    /**
     * Null means no list is loaded, which is distinct from an empty list. It is set from the
     * server, restored from preferences on failure and cleared on disconnect. Guarded by
     * offersLock.
     */
    private List<C1ConnectorInAppOffer> inAppOffers;

    private Context context;
    private WebService webService;
    private SharedPreferences preferences;
    /**
     * Receives the result of every refresh, including one started by
     * setOnRefreshInAppOffersListener. When null, results are only persisted.
     */
    private WebServiceCallback<C1ConnectorRefreshedInAppOffers> refreshListener;

    /**
     * Tasks waiting for onBillingSetupFinished, kept in the order they were added. Guarded by
     * billingLock.
     */
    private List<BillingTask> pendingTasks = new ArrayList<>();
    private final Object billingLock = new Object(); //NOSONAR
    private final Object offersLock = new Object(); //NOSONAR

    private C1ConnectorSettings settings;

    /**
     * Construct the offer provider.
     */
    public C1ConnectorInAppOfferProvider(Context context, WebService webService, C1ConnectorSettings settings) {
        this.context = context;
        this.webService = webService;
        this.settings = settings;
        // This file holds the offer list JSON and its MD5 under two separate keys.
        this.preferences = context.getSharedPreferences("com.prirovan.connector.sdk.inAppOffers", Context.MODE_PRIVATE);
    }

    @Nullable
    public C1ConnectorInAppOffer getInAppOffer(@NonNull String offerId) {
        // Java monitors are reentrant, so getStoreProduct can call this while already holding
        // offersLock.
        synchronized (offersLock) {
            if (inAppOffers != null) {
                for (C1ConnectorInAppOffer inAppOffer : inAppOffers) {
                    // The match is exact and case-sensitive.
                    if (inAppOffer.getIdentifier().equals(offerId)) {
                        return inAppOffer;
                    }
                }
                return null;
            } else {
                return null;
            }
        }
    }

    /**
     * @param productId The product identifier that we need to retrieve from the app store.
     * @return The Play Store product details for the product, or null when they are not known.
     */
    @Nullable
    public SkuDetails getStoreProduct(String productId) {

        // The lock is held across the lookup so the list cannot be swapped or cleared in between.
        synchronized (offersLock) {

            C1ConnectorInAppOffer iap = getInAppOffer(productId);

            // Null both for an unknown id and for an offer whose SkuDetails have not been fetched
            // yet.
            return iap != null && iap.getStoreProduct() != null ? iap.getStoreProduct() : null;
        }
    }

    // =========================
    // |    Billing Methods    |
    // =========================

    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) {

        // The purchase list may be null. Only the count is logged and nothing else is done with
        // the purchases.
        int count = purchases == null ? 0 : purchases.size();
        C1Logger.error("received onPurchasesUpdated() with code: " + result.getResponseCode() + " #purchases: " + count);
    }

    /**
     * Retrieves the product information from the server and compares it with a locally persisted copy.
     * The Play Store product information is always refreshed from the Play Store.
     */
    public void refreshInAppOffers(C1ConnectorProductSyncTrigger trigger) {

        webService.getAvailableInAppOffers(settings.getStoreId(), settings.getAppId(),
                new WebServiceCallback<C1ConnectorGetInAppOffersResponse>() {

                    @Override
                    public void onSuccess(ApiResponseStatus responseStatus, C1ConnectorGetInAppOffersResponse response) {

                        C1Logger.info("refreshInAppOffers(): retrieved product list");

                        // Compare and persist the server response.
                        response.setInAppOffersDidChange(persistOffersIfChanged(response.getOffers()));

                        synchronized (offersLock) {
                            // The server list replaces the in-memory one before store details
                            // arrive. Until queryStoreProducts merges them, getStoreProduct
                            // returns null for these offers.
                            inAppOffers = response.getOffers(); // NOSONAR
                        }

                        // The list is persisted a second time after the SkuDetails merge. A change
                        // in store data alone, such as a new price, therefore also marks the list
                        // as changed.
                        queryStoreProducts(response, trigger);
                    }

                    @Override
                    public void onCancel() {
                        if (refreshListener != null) {
                            refreshListener.onCancel();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                        synchronized (offersLock) {
                            // Only reads preferences when nothing is in memory, so a list kept
                            // from an earlier success wins over the stored copy.
                            loadCachedInAppOffers(); // NOSONAR

                            if (refreshListener != null) {
                                if (inAppOffers != null) {
                                    // Just return the cached items.
                                    C1ConnectorGetInAppOffersResponse offerResponse = new C1ConnectorGetInAppOffersResponse();
                                    offerResponse.setOffers(inAppOffers);
                                    offerResponse.setInAppOffersDidChange(false);

                                    // Restored true and didChange false tell the listener these
                                    // are cached offers, not a fresh server list.
                                    refreshListener.onSuccess(ApiResponseStatus.OK, new C1ConnectorRefreshedInAppOffers(offerResponse, trigger, true));
                                } else {
                                    // No product list is cached, inform the user about the failure.
                                    refreshListener.onFailure(e);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Refresh information for a single product identifier from the Play Store.
     *
     * @param productIdentifier The identifier of the product to retrieve from the Play Store.
     */
    public void refreshStoreProduct(final String productIdentifier, final WebServiceCallback<C1ConnectorRefreshStoreProductResponse> callback) {
        runWhenBillingReady(new BillingTask() {
            @Override
            public void run() {
                SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
                paramsBuilder.setSkusList(Collections.singletonList(productIdentifier)).setType(BillingClient.SkuType.SUBS);
                billingClient.querySkuDetailsAsync(paramsBuilder.build(),
                        new SkuDetailsResponseListener() {

                            @Override
                            public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetails) {

                                if (responseCode == null) {
                                    callback.onFailure(new RuntimeException("Received null ResponseCode from querySkuDetailsAsync"));
                                }
                                if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    callback.onFailure(new RuntimeException("Received ResponseCode from querySkuDetailsAsync: " + responseCode));
                                }

                                C1Logger.info("Retrieved skuDetails for product identifier: " + productIdentifier);
                                if (skuDetails != null) {
                                    for (SkuDetails detail : skuDetails) {
                                        // The SKU is compared case-insensitively. The first match
                                        // ends the search, so the callback gets a single success.
                                        if (detail.getSku().equalsIgnoreCase(productIdentifier)) {
                                            C1ConnectorInAppOffer offer = getInAppOffer(productIdentifier);

                                            // A SKU with no matching loaded offer still reports
                                            // success, with a null offer in the response.
                                            if (offer != null) {
                                                offer.setSkuDetailsInformation(detail);
                                            }
                                            /*
                                             * Immediately persist the results to the shared preferences.
                                             */
                                            persistOffersIfChanged(inAppOffers);
                                            C1ConnectorRefreshStoreProductResponse response = new C1ConnectorRefreshStoreProductResponse(offer);
                                            callback.onSuccess(ApiResponseStatus.OK, response);
                                            return;
                                        }
                                    }
                                }
                            }
                        });
            }
        });
    }

    // ===========================
    // | Event Listeners Methods |
    // ===========================

    public void setOnRefreshInAppOffersListener(WebServiceCallback<C1ConnectorRefreshedInAppOffers> callback) {
        // Replaces any earlier listener. With a START trigger, setting the listener also starts a
        // refresh, so this listener receives the result.
        refreshListener = callback;
        if (settings.getInAppOfferSyncTrigger() == C1ConnectorProductSyncTrigger.START) {
            refreshInAppOffers(C1ConnectorProductSyncTrigger.START);
        }
    }

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }

    /*
     * ===================
     * | Private Methods |
     * ===================
     */

    /**
     * Attempt to load cached inAppOffers from preferences when refreshing from the server fails.
     */
    private void loadCachedInAppOffers() {
        synchronized (offersLock) {

            // An in-memory list takes precedence over the stored JSON.
            if (inAppOffers != null) {
                return;
            }

            JsonAdapter<List<C1ConnectorInAppOffer>> adapter = createOffersAdapter();
            String json = preferences.getString("c1_connector_in_app_offers", null);
            C1Logger.info("retrieve InAppOffers JSON: " + json);

            // Missing or empty JSON leaves inAppOffers null, which onFailure reports to the
            // listener as a failure.
            if (!TextUtils.isEmpty(json)) {
                try {
                    inAppOffers = adapter.fromJson(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unparseable stored JSON is treated the same as having no cache.
                    inAppOffers = null;
                }
            }
        }
    }

    /**
     * Compare the JSON of a newly retrieved list of in-app offers with the copy stored in shared preferences.
     * When they are different, store the JSON of the newly retrieved list in shared preferences.
     *
     * @param newOffers The newly received list of offers from the server.
     * @return A boolean whether or not the newly retrieved offer list differs from the stored copy.
     */
    private boolean persistOffersIfChanged(List<C1ConnectorInAppOffer> newOffers) {

        String cached_hash = preferences.getString("c1_connector_in_app_offers_md5_hash", "");

        JsonAdapter<List<C1ConnectorInAppOffer>> adapter = createOffersAdapter();
        String json = adapter.toJson(newOffers);
        // Only the MD5 digests are compared, so the stored JSON is never parsed here. Any field
        // difference changes the hash, including the cached prices.
        String hash = NetworkSecurity.generateMD5(json);

        boolean offersChanged = !cached_hash.equals(hash);

        if (offersChanged) {
            // The hash and the JSON go through separate apply() calls, so each is written
            // asynchronously.
            savePreference("c1_connector_in_app_offers_md5_hash", hash);
            savePreference("c1_connector_in_app_offers", json);
        }

        return offersChanged;
    }

    /**
     * Query the Play Store for SkuDetails from a list of previously downloaded offers.
     *
     * @param response The offerList that was downloaded from the server.
     * @param trigger  Whether this request is a manual or automatic when the application was started.
     */
    private void queryStoreProducts(final C1ConnectorGetInAppOffersResponse response, final C1ConnectorProductSyncTrigger trigger) {
        runWhenBillingReady(new BillingTask() {
            @Override
            public void run() {
                SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
                // All server identifiers are queried in one request. A null offer list gives an
                // empty SKU list.
                paramsBuilder.setSkusList(getOfferIdentifiers(response)).setType(BillingClient.SkuType.SUBS);
                billingClient.querySkuDetailsAsync(paramsBuilder.build(),
                        new SkuDetailsResponseListener() {

                            @Override
                            public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetails) {

                                if (responseCode == null) {
                                    if (refreshListener != null) {
                                        refreshListener.onFailure(new RuntimeException("queryStoreProducts() failed with null billing response."));
                                    }
                                    return;
                                }

                                // Any response code other than OK ends here without notifying
                                // refreshListener.
                                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    C1Logger.info("successfully retrieved SkuDetails of " + skuDetails.size() + " products.");

                                    for (C1ConnectorInAppOffer offer : response.getOffers()) {
                                        //NOSONAR - Performance optimization is not necessary since the list will be very small in most cases.
                                        for (SkuDetails details : skuDetails) {
                                            // Offers without a matching SKU keep their server
                                            // values and a null store product.
                                            if (offer.getIdentifier().equals(details.getSku())) {
                                                offer.setSkuDetailsInformation(details);
                                                // Each offer takes the first SkuDetails with the
                                                // same SKU.
                                                break;
                                            }
                                        }
                                    }

                                    C1Logger.info("inAppOffers: " + response.getOffers());

                                    /*
                                     * Compare and persist the updated response with the previous response.
                                     */
                                    boolean inAppOffersDidChange = persistOffersIfChanged(response.getOffers());
                                    response.setInAppOffersDidChange(inAppOffersDidChange);

                                    if (refreshListener != null) {
                                        // Restored false marks the list as fresh server data.
                                        C1ConnectorRefreshedInAppOffers updatedResponse = new C1ConnectorRefreshedInAppOffers(response, trigger, false);
                                        refreshListener.onSuccess(ApiResponseStatus.OK, updatedResponse);
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * Construct a list with product identifiers based on the items in a server offer list.
     *
     * @param response The in-app offers response from the server.
     * @return A list with product identifiers based on the items in the server offer list.
     */
    private List<String> getOfferIdentifiers(C1ConnectorGetInAppOffersResponse response) {
        ArrayList<String> theList = new ArrayList<>();
        List<C1ConnectorInAppOffer> offerList = response.getOffers() == null ? new ArrayList<C1ConnectorInAppOffer>() : response.getOffers();

        for (C1ConnectorInAppOffer product : offerList) {
            theList.add(product.getIdentifier());
        }

        return theList;
    }

    /**
     * Save a preference into the Shared Preferences storage.
     *
     * @param key   The key of the object to store in the shared preferences
     * @param value The Object to store in the shared preferences
     */
    private void savePreference(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply() writes asynchronously and reports no errors, so the caller never blocks on disk.
        editor.apply();
    }

    /**
     * Creates a Moshi JsonAdapter for a list of in-app offers.
     *
     * @return A JsonAdapter<List<C1ConnectorInAppOffer>>
     */
    private JsonAdapter<List<C1ConnectorInAppOffer>> createOffersAdapter() {
        // Build the moshi parser.
        Moshi moshi = new Moshi.Builder().build();
        // Retrieve an adapter with the correct Type.
        return moshi.adapter(Types.newParameterizedType(List.class, C1ConnectorInAppOffer.class));
    }

    // =====================
    // | Billing callbacks |
    // =====================

    private void runWhenBillingReady(BillingTask task) {

        // billingLock serializes client creation, queueing and draining, so a task queued during
        // setup is either drained or run directly.
        synchronized (billingLock) { // NOSONAR
            // NOSONAR - This is the synchronized block which ensures ordening
            if (billingClient == null) {
                // Create and start - we will run the task when ready.
                pendingTasks.add(task);
                // The first call creates the client and starts connecting. This provider is the
                // client's purchases listener.
                billingClient = BillingClientFactory.createBillingClient(context, this);
                billingClient.startConnection(billingStateListener);

            } else if (billingClient.isReady()) {
                // With a ready client the task runs at once, on the caller's thread, while
                // billingLock is held.
                task.run();

            } else {
                // The client exists but is not ready, so the task waits for the next
                // onBillingSetupFinished.
                pendingTasks.add(task);
            }
        }
    }

    private BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {

            synchronized (billingLock) {
                // Tasks run in queued order regardless of the setup result code.
                for (BillingTask task : pendingTasks) {
                    task.run();
                }
                // Cleared while still holding billingLock, so no task queued concurrently is
                // dropped unrun.
                pendingTasks.clear();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Release the in-app offer list as soon as the billing client becomes invalid.
            synchronized (offersLock) {
                // After this, getInAppOffer returns null until a refresh sets the list again. The
                // stored JSON is kept.
                inAppOffers = null;
            }
        }
    };

    // Billing future task.
    interface BillingTask {
        /**
         * When drained from pendingTasks, this runs with billingLock held.
         */
        void run();
    }
}
