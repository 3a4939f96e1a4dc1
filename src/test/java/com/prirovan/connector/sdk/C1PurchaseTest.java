/*
 * Checks how C1Connector handles store purchases against the server that StandInConnector runs and
 * the static test hooks on BillingClient. JUnit builds a new instance for each test, so each test
 * gets its own server and a user who is signed in by id without a session. Store tests first fill
 * the BillingClient store, and optionally the outcome of its purchase flow. They then call
 * initializeInAppPurchases and makePurchase and use runUntil to idle the main looper until the
 * Listener has recorded a callback. Results are read from the Listener fields and from the
 * purchase records kept by c1.standIn. stop() resets the static billing state so that no test sees
 * another test's store.
 */
package com.prirovan.connector.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.prirovan.connector.sdk.StandInConnector.Result;
import com.prirovan.connector.sdk.controller.InitInAppPurchasesListener2;
import com.prirovan.connector.sdk.controller.PurchaseController;
import com.prirovan.connector.sdk.controller.PurchaseHandler3;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorAssignPurchasesResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetEntitlementsResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorInitializeInAppPurchasesResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorPurchaseDetailResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorPurchaseResponse;
import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.model.product.C1ConnectorRefreshedInAppOffers;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Store purchases registered and assigned on the server, in-app offers and subscriptions through the billing
 * stand-in, the store's subscription pages, and JSON migration.
 */
@RunWith(RobolectricTestRunner.class)
public class C1PurchaseTest {

    /**
     * The receipt starts out unacknowledged, so the isAcknowledged checks below can only pass if
     * the connector acknowledges the purchase itself.
     */
    private static final String RECEIPT = "{\"productId\":\"digital-monthly\",\"purchaseToken\":\"play-token-1\",\"acknowledged\":false}";
    /**
     * The product type is subs, which is why getSubsSkus and querySubscriptions report it as a
     * subscription.
     */
    private static final String PRODUCT = "{\"productId\":\"digital-monthly\",\"type\":\"subs\",\"title\":\"Digital, monthly\",\"price\":\"9,99 kr\"}";

    /**
     * c1 owns both the server and the connector, and stop() shuts down that server after each
     * test.
     */
    private final StandInConnector c1;
    private final C1Connector connector;
    private final String userId;

    public C1PurchaseTest() throws Exception {
        C1ConnectorSettings settings = new C1ConnectorSettings();
        c1 = new StandInConnector(settings);
        connector = c1.connector;
        // addUser returns the new user's id, and the purchase and entitlement checks compare the
        // records' user_id against it.
        userId = c1.standIn.addUser("reader@example.org", "secret");
        // Only the user id is set, with no login, so the server attributes registered purchases to
        // this user from the first call on.
        connector.getUserModel().setUserId(userId);
    }

    @After
    public void stop() {
        c1.standIn.stop();
        // The store contents and flow outcome live in static BillingClient state that outlives the
        // test instance, so they are reset here to an empty store and a flow that ends with
        // BILLING_UNAVAILABLE.
        BillingClient.setStoreForTests(Collections.<Purchase>emptyList(), Collections.<SkuDetails>emptyList());
        BillingClient.setFlowOutcomeForTests(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, null);
    }

    /** An app's listener: on connection it initialises the purchases, as the SDK's documentation asks. */
    private static final class Listener implements InitInAppPurchasesListener2, PurchaseHandler3 {
        /**
         * The connector must be set before initializeInAppPurchases is called, because
         * onPurchaseServiceConnected uses it to start initPurchases.
         */
        C1Connector connector;
        C1ConnectorInitializeInAppPurchasesResponse initialized;
        /**
         * Zero means no failure has been reported yet, and runUntil waits for a non-zero code, so
         * a failure reported with code 0 would go unnoticed.
         */
        int failureCode;
        boolean canceled;
        C1ConnectorPurchaseDetailResponse bought;

        @Override
        public void onPurchaseServiceConnected() {
            // Initialising from the connection callback is what later produces
            // onPurchasesInitialized, and every store test waits on that callback.
            connector.getPurchaseController().initPurchases();
        }

        @Override
        public void onFailure(Exception e) {
            // A connection failure throws an AssertionError from inside the callback.
            fail(e.toString());
        }

        @Override
        public void onPurchasesInitialized(C1ConnectorInitializeInAppPurchasesResponse response) {
            initialized = response;
        }

        @Override
        public void onPurchaseFailure(int code, String message, boolean canceled) {
            failureCode = code;
            this.canceled = canceled;
        }

        @Override
        public void onPurchaseSuccess(C1ConnectorPurchaseDetailResponse response) {
            bought = response;
        }
    }

    /** Buys the product in a billing flow that ends with [responseCode] and, if given, the purchase. */
    private Listener buy(int responseCode, Purchase bought) throws Exception {
        // The store holds no earlier purchases but does offer the product, so the product query in
        // makePurchase succeeds and the flow outcome alone decides the result.
        BillingClient.setStoreForTests(Collections.<Purchase>emptyList(), List.of(new SkuDetails(PRODUCT)));
        BillingClient.setFlowOutcomeForTests(responseCode, bought);
        Listener listener = new Listener();
        listener.connector = connector;
        connector.initializeInAppPurchases("areader", listener, listener);
        runUntil(() -> listener.initialized != null);
        // makePurchase needs a running Activity to launch the billing flow, so Robolectric builds
        // one and brings it through setup.
        connector.makePurchase(Robolectric.buildActivity(Activity.class).setup().get(), "digital-monthly");
        // The wait ends on either outcome, success or failure, and the caller checks which one
        // happened.
        runUntil(() -> listener.bought != null || listener.failureCode != 0);
        return listener;
    }

    /**
     * Callbacks posted to the paused Robolectric main looper only run when it is idled, so each
     * round idles it and then sleeps 10 ms to give background work time. After at most 500 rounds,
     * roughly 5 s plus idle time, the assertion fails with "not done". A condition that already
     * holds returns at once without idling.
     */
    private static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not done", done.getAsBoolean());
    }

    @Test
    public void registeredPurchasesEntitleTheUser() throws Exception {
        Result<C1ConnectorPurchaseResponse> registered = new Result<>();
        // The purchase is registered straight on the server, without the billing flow, and it goes
        // under the user id set in the constructor.
        connector.registerPurchase("digital-monthly", "order-1", "play-token-1", "signature", registered);
        String purchaseId = registered.ok().getPurchase_id();
        Map<String, Object> purchase = c1.standIn.purchases().get(0);
        assertEquals(purchaseId, purchase.get("purchase_id"));
        assertEquals("digital-monthly", purchase.get("product_id"));
        assertEquals(userId, purchase.get("user_id"));

        Result<C1ConnectorGetEntitlementsResponse> entitlements = new Result<>();
        connector.getEntitlementsForUser(null, null, new String[]{"digital-monthly"}, entitlements);
        // The product just registered grants an entitlement with the same id.
        assertTrue(entitlements.ok().toString(), entitlements.data.toString().contains("entitlement_id=digital-monthly"));
        Result<C1ConnectorGetEntitlementsResponse> other = new Result<>();
        connector.getEntitlementsForUser(null, null, new String[]{"print-yearly"}, other);
        // A product that was never bought yields no entitlement entries at all.
        assertFalse(other.ok().toString().contains("entitlement_id"));

        String otherUser = c1.standIn.addUser("family@example.org", "secret");
        // The test switches users by id alone, with no new session, before assigning by purchase
        // token.
        connector.getUserModel().setUserId(otherUser);
        Result<C1ConnectorPurchaseResponse> assigned = new Result<>();
        connector.assignPurchasesToUser("digital-monthly", "play-token-1", assigned);
        assertEquals(purchaseId, assigned.ok().getPurchase_id());
        // Assigning moves the existing record to the new user rather than adding a second one:
        // index 0 keeps the same purchase_id and now carries otherUser.
        assertEquals(otherUser, c1.standIn.purchases().get(0).get("user_id"));
        Result<C1ConnectorPurchaseResponse> unknown = new Result<>();
        connector.assignPurchasesToUser("digital-monthly", "never-bought", unknown);
        // An unknown purchase token is refused with status 404.
        assertEquals(404, unknown.refused());
    }

    @Test
    public void theStoreAnswersUnpaid() throws Exception {
        Listener listener = new Listener();
        listener.connector = connector;
        // No store contents are set in this test, so initialisation finds no purchases and there
        // are no subscriptions.
        connector.initializeInAppPurchases("areader", listener, listener);
        runUntil(() -> listener.initialized != null);
        assertFalse(listener.initialized.hasPurchases());
        assertTrue(connector.querySubscriptions().isEmpty());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        connector.makePurchase(activity, "digital-monthly");
        runUntil(() -> listener.failureCode != 0);
        // The product query comes back empty, so the purchase ends at
        // ERROR_CODE_QUERY_PRODUCT_FAILED before any billing flow starts, and nothing reaches the
        // server.
        assertEquals(PurchaseController.ERROR_CODE_QUERY_PRODUCT_FAILED, listener.failureCode);
        assertTrue(c1.standIn.purchases().isEmpty());
    }

    @Test
    public void aPurchaseTheStoreKnowsIsAcknowledgedAndRegistered() throws Exception {
        // The store already holds the purchase when purchases are initialised, so that step alone
        // must acknowledge it and register it.
        BillingClient.setStoreForTests(List.of(new Purchase(RECEIPT, "store-signature")), List.of(new SkuDetails(PRODUCT)));
        Listener listener = new Listener();
        listener.connector = connector;
        connector.initializeInAppPurchases("areader", listener, listener);
        runUntil(() -> listener.initialized != null);

        assertTrue(listener.initialized.hasPurchases());
        assertEquals(List.of("digital-monthly"), listener.initialized.getSubsSkus());
        assertTrue(connector.querySubscriptions().get(0).isAcknowledged());
        Map<String, Object> purchase = c1.standIn.purchases().get(0);
        assertEquals("digital-monthly", purchase.get("product_id"));
        assertEquals("play-token-1", purchase.get("purchase_token"));
        assertEquals("store-signature", purchase.get("signature"));
        // The registered record carries the connector's tracking id, the same value the signed-out
        // purchase test relies on to identify the buyer.
        assertEquals(connector.getTrackingId(), purchase.get("tracking_id"));
    }

    @Test
    public void aBoughtProductReachesThePurchaseHandlerAndIsRegistered() throws Exception {
        // A flow that ends OK with a purchase must reach onPurchaseSuccess and register the
        // purchase under the signed-in user.
        Listener listener = buy(BillingClient.BillingResponseCode.OK, new Purchase(RECEIPT, "store-signature"));
        assertNotNull(listener.bought);
        assertTrue(connector.querySubscriptions().get(0).isAcknowledged());
        Map<String, Object> purchase = c1.standIn.purchases().get(0);
        assertEquals("play-token-1", purchase.get("purchase_token"));
        assertEquals(userId, purchase.get("user_id"));
    }

    @Test
    public void aCancelledFlowReachesThePurchaseHandlerAsCancelled() throws Exception {
        Listener listener = buy(BillingClient.BillingResponseCode.USER_CANCELED, null);
        // A cancelled flow is reported with ERROR_CODE_BILLING_START_FAILED and the canceled flag
        // set, and no purchase is registered.
        assertEquals(PurchaseController.ERROR_CODE_BILLING_START_FAILED, listener.failureCode);
        assertTrue(listener.canceled);
        assertTrue(c1.standIn.purchases().isEmpty());
    }

    @Test
    public void aPurchaseMadeSignedOutIsAssignedToTheUserWhoLogsInLater() throws Exception {
        // With no user id, the purchase is registered under the tracking id only, and user_id
        // stays null until assignment.
        connector.getUserModel().setUserId(null);
        assertNotNull(buy(BillingClient.BillingResponseCode.OK, new Purchase(RECEIPT, "store-signature")).bought);
        Map<String, Object> purchase = c1.standIn.purchases().get(0);
        assertEquals(connector.getTrackingId(), purchase.get("tracking_id"));
        assertNull(purchase.get("user_id"));

        Result<Void> login = new Result<>();
        // This logs in as the user added in the constructor, so after login getUserId returns
        // userId. ok() is called before the assignment reads that id.
        connector.createCompleteSession("reader@example.org", "secret", "areader", false, login);
        login.ok();
        Result<C1ConnectorAssignPurchasesResponse> assigned = new Result<>();
        // Assigning through PurchaseController takes the user id, not a product and token, and it
        // moves the signed-out purchase found by tracking id to that user.
        connector.getPurchaseController().assignPurchasesToUser(connector.getUserId(), assigned);
        assigned.ok();
        assertEquals(userId, c1.standIn.purchases().get(0).get("user_id"));
    }

    @Test
    public void inAppOffersCarryStorePricesAndAreCached() throws Exception {
        // The offer is filed under a store id and an app id, and the first refresh fetches it from
        // the server.
        c1.standIn.addInAppOffer("handballwoche", "no.handballwoche.areader", "{\"offer_id\":\"digital-monthly\"}");
        BillingClient.setStoreForTests(Collections.<Purchase>emptyList(), List.of(new SkuDetails(PRODUCT)));
        Result<C1ConnectorRefreshedInAppOffers> refreshed = new Result<>();
        connector.setOnRefreshInAppOffersListener(refreshed);
        connector.refreshInAppOffers();
        // The first refresh reports a list that was not restored, and the title then comes from
        // the store's SkuDetails.
        assertFalse(refreshed.ok().isRestoredInAppOfferList());
        assertEquals("Digital, monthly", connector.getStoreProduct("digital-monthly").getTitle());

        C1ConnectorSettings otherStore = new C1ConnectorSettings();
        otherStore.setApiBaseUrl(c1.standIn.url("api"));
        otherStore.setCipBaseUrl(c1.standIn.url("cip"));
        otherStore.setStoreId("no-offers-here");
        otherStore.setAppId("no.handballwoche.areader");
        otherStore.setNtpTimeSync(false);
        // This second connector shares c1.context but uses a store id with no offers, so the offer
        // it finds can only come from what was restored.
        C1Connector restarted = new C1Connector(c1.context, otherStore);
        Result<C1ConnectorRefreshedInAppOffers> cached = new Result<>();
        restarted.setOnRefreshInAppOffersListener(cached);
        restarted.refreshInAppOffers();
        // isRestoredInAppOfferList is true because the list was restored rather than loaded from
        // the server.
        assertTrue(cached.ok().isRestoredInAppOfferList());
        assertNotNull(restarted.getInAppOffer("digital-monthly"));

        C1ConnectorSettings noBilling = new C1ConnectorSettings();
        noBilling.setApiBaseUrl(c1.standIn.url("api"));
        noBilling.setCipBaseUrl(c1.standIn.url("cip"));
        // Turning off billing features makes getInAppOffer throw IllegalStateException, and the
        // test fails if it returns instead.
        noBilling.setDisableBillingClientFeatures(true);
        try {
            new C1Connector(c1.context, noBilling).getInAppOffer("digital-monthly");
            fail("in-app offers without billing");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void subscriptionPagesAndJsonMigration() throws Exception {
        connector.openSubscriptionDetails("digital-monthly");
        // The store's subscription page is opened as an ACTION_VIEW intent whose query carries the
        // package and the sku.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?package=no.handballwoche.areader&sku=digital-monthly",
                opened.getDataString());

        // A token issued by the server for userId lets migrateJsonData store the JSON, parsed into
        // maps and lists, under that user.
        String token = c1.standIn.issueToken(userId);
        Result<Void> migrated = new Result<>();
        connector.migrateJsonData(token, "{\"bookmarks\":[\"doc-1\"]}", migrated);
        migrated.ok();
        assertEquals(Map.of("bookmarks", List.of("doc-1")), c1.standIn.migratedData(userId));
        Result<Void> refused = new Result<>();
        // A token the server never issued is refused with status 401.
        connector.migrateJsonData("forged-token", "{}", refused);
        assertEquals(401, refused.refused());
    }
}
