/*
 * Shows a URL in a WebView or hands it to another app. The static openWebActivity overloads decide
 * which. A URL that starts with neither http nor file goes to startExternalBrowser, unless the
 * WebView is forced. Otherwise the URL, fallback, title and link flag go into the intent, and
 * onCreate reads them back. onCreate uses the fallback when the main URL is empty or the device is
 * offline, restores saved WebView state if there is any, and routes link taps by the flag.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.Keys;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

/**
 * A web page in the app: the fallback page when offline; links open in the page, or in the browser unless the page
 * handles them.
 */
public class WebActivity extends BaseActivity {

    protected WebView webView;
    private ProgressBar progressBar;

    public static void openWebActivity(Activity activity, String url, String title) {
        // The short form forces the WebView, has no fallback, and sends tapped links to the
        // browser.
        openWebActivity(activity, url, null, title, false, true);
    }

    public static void openWebActivity(Activity activity, String url, String fallbackUrl, String title,
                                       boolean webViewHandlesLinks, boolean forceUseWebView) {
        openWebActivity(activity, WebActivity.class, url, fallbackUrl, title, webViewHandlesLinks, forceUseWebView);
    }

    protected static void openWebActivity(Activity activity, Class<? extends WebActivity> webActivity, String url,
                                          String fallbackUrl, String title, boolean webViewHandlesLinks,
                                          boolean forceUseWebView) {
        if (!forceUseWebView && url != null && !url.startsWith("http") && !url.startsWith("file")) {
            startExternalBrowser(activity, url);
            return;
        }
        Intent intent = new Intent(activity, webActivity);
        intent.putExtra(Keys.LINK, url);
        intent.putExtra(Keys.LINK_FALLBACK, fallbackUrl);
        intent.putExtra(Keys.TITLE, title);
        intent.putExtra(Keys.WEB_VIEW_HANDLES_LINKS, webViewHandlesLinks);
        activity.startActivity(intent);
    }

    public static void startExternalBrowser(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.unable_to_open_link, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        showBackNavigation();
        getSupportActionBar().setTitle(getIntent().getStringExtra(Keys.TITLE));
        progressBar = findViewById(R.id.web_progress_bar);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Defaults to false when the extra is missing, so links leave the app unless the caller
        // asked otherwise.
        final boolean handlesLinks = getIntent().getBooleanExtra(Keys.WEB_VIEW_HANDLES_LINKS, false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load the link itself. Returning true cancels
                // that load after the URL has gone to the browser.
                if (handlesLinks) {
                    return false;
                }
                startExternalBrowser(WebActivity.this, request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        String url = getIntent().getStringExtra(Keys.LINK);
        String fallback = getIntent().getStringExtra(Keys.LINK_FALLBACK);
        // The fallback wins only when it is set and either the main URL is empty or there is no
        // network. For example, url set, fallback set and offline gives the fallback.
        if (!TextUtils.isEmpty(fallback) && (TextUtils.isEmpty(url) || NetworksUtility.noNetworkAvailable())) {
            url = fallback;
        }
        // restoreState returns null when nothing could be restored; then the chosen URL is loaded
        // afresh. When saved history is restored, the page is not reloaded.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
