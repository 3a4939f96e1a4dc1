/*
 * Opens another app by its package id. The app's own launch intent is used when the package
 * manager has one; otherwise a market link to its store page is opened.
 */
package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens another app: itself when it is installed, else its page in the store.
 */
public final class ApplicationUtility {

    private ApplicationUtility() {
    }

    public static void openExternalApplication(Activity activity, String applicationId) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(applicationId);
        if (intent == null) {
            // No launch intent means the package is not installed, so the market scheme asks a
            // store app to show its page.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // This runs when no app handles the market scheme. The web page gets no NEW_TASK flag
            // and no catch, so a failure here reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + applicationId)));
        }
    }
}
