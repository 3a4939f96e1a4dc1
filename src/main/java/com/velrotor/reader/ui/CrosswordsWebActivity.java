package com.velrotor.reader.ui;

import android.app.Activity;

/**
 * The crosswords: a web page whose own links stay in the page.
 */
public class CrosswordsWebActivity extends WebActivity {

    public static void openWebActivity(Activity activity, String url, String fallbackUrl, String title,
                                       boolean webViewHandlesLinks, boolean forceUseWebView) {
        // Passes its own class, so the web screen that opens is this one rather than a plain
        // WebActivity, with the same arguments.
        openWebActivity(activity, CrosswordsWebActivity.class, url, fallbackUrl, title, webViewHandlesLinks, forceUseWebView);
    }
}
