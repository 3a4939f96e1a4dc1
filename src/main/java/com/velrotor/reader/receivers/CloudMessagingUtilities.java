package com.velrotor.reader.receivers;

import android.text.TextUtils;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.preferences.AppPrefsKt;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.ReaderPreferences;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Utils;

import okhttp3.Response;

/**
 * Push messages: the device's registration id (from the push service, kept in the preferences) is registered for
 * the user's titles with the app's push server.
 */
public final class CloudMessagingUtilities {
    private static final String TAG = "CloudMessagingUtilities";

    private CloudMessagingUtilities() {
    }

    /** The registration id the push service gave this device, or "" when it has none yet. */
    public static String getRegistrationId() {
        // An empty string means no id yet, and send then does nothing.
        return ReaderPreferenceUtilities.getPreferencesString(AppPrefsKt.PROPERTY_REG_ID, "");
    }

    /** Registers the device for the titles of the preference "push_titles" (blocking: call it off the main thread). */
    public static void sendRegisterNotification(String registrationId) {
        send(R.string.url_push_register, registrationId);
    }

    /** Push messages on: the registration is sent again. */
    public static void register() {
        // The preference is set even without an id; the registration is sent only once one exists.
        ReaderPreferenceUtilities.setPreferenceValue(ReaderPreferences.GOOGLE_CLOUD_MESSAGING_ENABLED, true);
        String registrationId = getRegistrationId();
        if (!TextUtils.isEmpty(registrationId)) {
            // It runs on its own thread because send blocks on the network request.
            new Thread(() -> sendRegisterNotification(registrationId)).start();
        }
    }

    /** Push messages off: the device leaves the push server. */
    public static void unregister() {
        ReaderPreferenceUtilities.setPreferenceValue(ReaderPreferences.GOOGLE_CLOUD_MESSAGING_ENABLED, false);
        String registrationId = getRegistrationId();
        if (!TextUtils.isEmpty(registrationId)) {
            new Thread(() -> send(R.string.url_push_unregister, registrationId)).start();
        }
    }

    private static void send(int urlTemplate, String registrationId) {
        String template = Application.getVR().getString(urlTemplate);
        // An empty URL template or id sends nothing.
        if (TextUtils.isEmpty(template) || TextUtils.isEmpty(registrationId)) {
            return;
        }
        // REG_ID goes in as stored. TITLES comes from the "push_titles" preference and is empty
        // when it is unset.
        String url = URLHelper.enrichUrl(Replace.in(template)
                .replaceOptional("REG_ID", registrationId)
                .replaceOptional("TITLES", ReaderPreferenceUtilities.getPreferencesString(ReaderPreferences.PUSH_TITLES, "")))
                .format().toString();
        Response response = null;
        try {
            response = URLHelper.getHttpResponse(url);
        } catch (Exception e) {
            L.w(TAG, "Push registration failed: " + e.getMessage(), e);
        } finally {
            // This runs on every path. After a failed request the response is still null.
            Utils.closeResponse(response);
        }
    }
}
