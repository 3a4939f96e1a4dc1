/*
 * Stores and reads the user's login data in one private SharedPreferences file. Each setter opens
 * a fresh editor and commits synchronously, so the value is on disk when the call returns. Each
 * getter returns null when nothing is stored. hasCredentials reads back through the getters.
 */
package com.velrotor.reader.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.preferences.LoginAction;

/**
 * The user's saved credentials: e-mail and password, subscription number, voucher.
 */
public final class User {

    private User() {
    }

    /**
     * The file is looked up through the held context on every call rather than kept in a field.
     * Android hands back the same SharedPreferences instance for the same name.
     */
    private static SharedPreferences preferences() {
        return ContextHolder.instance.getContext().getSharedPreferences(LoginAction.USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** @return whether any credentials are saved */
    public static boolean hasCredentials() {
        // True when any one of e-mail, subscription number or voucher is non-empty. An empty
        // string counts as absent. The password and alternative input are not checked.
        return !TextUtils.isEmpty(getUsername()) || !TextUtils.isEmpty(getSubscriptionNumber()) || !TextUtils.isEmpty(getVoucher());
    }

    public static void setCredentials(String id, String password) {
        // Both keys go in one commit, so e-mail and password are written together. A null value
        // removes its key.
        preferences().edit().putString(LoginAction.USER_EMAIL, id).putString(LoginAction.USER_PASSWORD, password).commit();
    }

    public static void setCredentialsFromSmartLock(boolean fromSmartLock) {
        preferences().edit().putBoolean(LoginAction.USER_CREDENTIALS_FROM_SMART_LOCK, fromSmartLock).commit();
    }

    public static void setSubscription(String subscriptionNumber) {
        preferences().edit().putString(LoginAction.USER_SUBSCRIPTION_NUMBER, subscriptionNumber).commit();
    }

    public static void setVoucher(String voucher) {
        preferences().edit().putString(LoginAction.USER_VOUCHER, voucher).commit();
    }

    public static String getUsername() {
        return preferences().getString(LoginAction.USER_EMAIL, null);
    }

    public static String getPassword() {
        return preferences().getString(LoginAction.USER_PASSWORD, null);
    }

    public static String getSubscriptionNumber() {
        return preferences().getString(LoginAction.USER_SUBSCRIPTION_NUMBER, null);
    }

    public static String getVoucher() {
        return preferences().getString(LoginAction.USER_VOUCHER, null);
    }

    public static String getAlternativeInput() {
        return preferences().getString(LoginAction.USER_ALTERNATIVE_INPUT, null);
    }

    /** Forgets the credentials. */
    public static void clear() {
        // Removes every key in this file, not only the credentials: the smart-lock flag and
        // alternative input go as well.
        preferences().edit().clear().commit();
    }
}
