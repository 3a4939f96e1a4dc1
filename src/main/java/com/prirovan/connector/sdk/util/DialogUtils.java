package com.prirovan.connector.sdk.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Debug output of the API: each call's result is broadcast locally when the settings enable it.
 */
public final class DialogUtils {

    public static final String ACTION_API_RESULT = "com.prirovan.connector.sdk.API_RESULT";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_BODY = "body";

    private DialogUtils() {
    }

    public static void broadcastApiResult(Context context, String status, String body) {
        // Without a context there is no broadcast manager, so the result is dropped silently.
        if (context == null) {
            return;
        }
        // This is a local broadcast: only receivers inside this app that are registered for
        // ACTION_API_RESULT get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_API_RESULT)
                .putExtra(EXTRA_STATUS, status).putExtra(EXTRA_BODY, body));
    }
}
