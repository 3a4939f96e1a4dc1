/*
 * Persists purchase bookkeeping in a private SharedPreferences file: a set of registered purchases
 * tied to a tracking id and a set of assigned purchases tied to a user id, each stored as a Moshi
 * JSON array of PurchaseIdentity. The getters for both sets compare the stored owner id with the
 * one passed in and, on a mismatch, store an empty set and the new id, so changing the tracking or
 * user id discards earlier entries. Every write goes through commit, so it is finished when the
 * call returns.
 */
package com.prirovan.connector.sdk.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.prirovan.connector.sdk.model.PurchaseIdentity;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PurchaseStorage {

    private final SharedPreferences preferences;

    PurchaseStorage(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = context.getSharedPreferences("com.prirovan.connector.sdk.purchases", 0);
    }

    /**
     * commit writes synchronously instead of apply's background write; the annotation silences the
     * lint warning for that choice.
     */
    @SuppressLint("ApplySharedPref")
    void clearPurchaseUserId() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("purchase_user_id");
        editor.commit();
    }

    String getPurchaseUserId() {
        return preferences.getString("purchase_user_id", "");
    }

    Set<PurchaseIdentity> getRegisteredPurchases(String trackingId) {
        Set<PurchaseIdentity> registeredPurchases;
        // Example: stored id "a", called with "b": an empty set is saved and "b" stored, so a
        // later call with "b" reads back whatever was saved since. A null trackingId never equals
        // the stored string, so each such call starts from an empty set.
        if (!preferences.getString("purchase_tracking_id", "").equals(trackingId)) {
            registeredPurchases = new HashSet<PurchaseIdentity>();
            savePurchaseSet("registered_purchases", registeredPurchases);
            saveString("purchase_tracking_id", trackingId);
        } else {
            registeredPurchases = readPurchaseSet("registered_purchases");
        }
        return registeredPurchases;
    }

    Set<PurchaseIdentity> readPurchaseSet(String key) {
        return readJson(key, createPurchaseSetAdapter(), new HashSet<PurchaseIdentity>());
    }

    Set<PurchaseIdentity> getAssignedPurchases(String userId) {
        Set<PurchaseIdentity> assignedPurchases;
        // Same reset rule as getRegisteredPurchases, keyed on the stored user id instead of the
        // tracking id.
        if (!preferences.getString("purchase_user_id", "").equals(userId)) {
            assignedPurchases = new HashSet<PurchaseIdentity>();
            savePurchaseSet("assigned_purchases", assignedPurchases);
            saveString("purchase_user_id", userId);
        } else {
            assignedPurchases = readPurchaseSet("assigned_purchases");
        }
        return assignedPurchases;
    }

    private <T> T readJson(String key, JsonAdapter<T> adapter, T defaultJson) {
        String jsonIn = preferences.getString(key, "");
        // A missing key and a stored value that fails to parse both yield defaultJson, so callers
        // never see a parse exception.
        if (TextUtils.isEmpty(jsonIn)) {
            return defaultJson;
        } else {
            try {
                return adapter.fromJson(jsonIn);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultJson;
            }
        }
    }

    private JsonAdapter<Set<PurchaseIdentity>> createPurchaseSetAdapter() {
        // A new Moshi instance and adapter are built on every read and write.
        return new Moshi.Builder().build().adapter(Types.newParameterizedType(Set.class, PurchaseIdentity.class));
    }

    void savePurchaseSet(String key, Set<PurchaseIdentity> purchaseTokens) {
        saveString(key, createPurchaseSetAdapter().toJson(purchaseTokens));
    }

    @SuppressLint("ApplySharedPref")
    private void saveString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    void removeAssignedPurchase(String productId) {
        Set<PurchaseIdentity> oldSet = readPurchaseSet("assigned_purchases");
        Set<PurchaseIdentity> newSet = new HashSet<PurchaseIdentity>();
        for (PurchaseIdentity purchase : oldSet) {
            // Drops every entry with the given product id, not only the first, and writes the
            // remaining entries back.
            if (!purchase.getProductId().equals(productId)) {
                newSet.add(purchase);
            }
        }
        savePurchaseSet("assigned_purchases", newSet);
    }

    List<Purchase> getUnassignedPurchases(Map<String, Purchase> activeOwnedSubscriptionsAndInAppsOrUnconsumedPurchases, String purchaseUserId) {
        // Reading the assigned set can reset it when purchaseUserId differs from the stored user
        // id, in which case every purchase in the map comes back as unassigned.
        Set<PurchaseIdentity> assignedPurchases = getAssignedPurchases(purchaseUserId);
        return filterUnassigned(activeOwnedSubscriptionsAndInAppsOrUnconsumedPurchases, assignedPurchases);
    }

    private List<Purchase> filterUnassigned(Map<String, Purchase> activeOwnedSubscriptionsAndInAppsOrUnconsumedPurchases, Set<PurchaseIdentity> unassignedPurchases) {
        List<Purchase> unassigned = new ArrayList<>();
        // Membership is tested by wrapping each Purchase in a new PurchaseIdentity; the result
        // follows the map's iteration order.
        for (Purchase purchase : activeOwnedSubscriptionsAndInAppsOrUnconsumedPurchases.values()) {
            if (!unassignedPurchases.contains(new PurchaseIdentity(purchase))) {
                unassigned.add(purchase);
            }
        }
        return unassigned;
    }
}
