/*
 * Sets up a kiosk card's WebView from resource flags, loads its URL, and steers later link taps
 * and touch gestures. setupWebViewCard keeps the WebView hidden behind a progress bar until the
 * first page finishes. After that it installs a client that sends each clicked URL through
 * getShouldOverrideUrlLoadingHandler. That handler routes internal links, deep links, mail links
 * and external links to the activity rather than loading them inside the card. A touch listener
 * decides for each drag whether the card or its scrolling parent takes the gesture, using
 * touch-down coordinates held in this helper's fields.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.WebActivity;

public class WebViewCardHelper {

    private static final String TAG = WebViewCardHelper.class.getSimpleName();
    public BaseActivity mActivity;
    private final VolatileResources resources;
    /**
     * These hold the coordinates of the latest ACTION_DOWN and are shared by every card set up
     * through this helper, so they belong to whichever card was touched last.
     */
    float touchDownX = 0, touchDownY = 0;

    public WebViewCardHelper(BaseActivity activity) {
        mActivity = activity;
        resources = Application.getVR();
    }

    private void openInternalLink(String url, String viewTitle, String goToTab) {
        // gototab wins over url; it must parse as an integer drawer position, and a value that is
        // not a number is only logged, so nothing opens.
        if (goToTab != null) {
            try {
                int goToTabNumber = Integer.parseInt(goToTab);
                mActivity.goToNavDrawerItem(goToTabNumber);
            } catch (NumberFormatException e) {
                L.e(TAG, e.getMessage(), e);
            }
        } else {
            WebActivity.openWebActivity(mActivity, url, null, viewTitle, true, false);
        }
    }

    protected boolean getShouldOverrideUrlLoadingHandler(String url, boolean openExternal) {
        String clickedUrlsContains = resources.getString(R.string.kiosk_web_view_clicked_urls_contains);

        if (clickedUrlsContains.length() > 0 && !url.contains(clickedUrlsContains)) {
            return true;
        } else {
            try {
                // The checks run in this order, so with openExternal set even a mailto link leaves
                // through ACTION_VIEW rather than SENDTO.
                if (url.startsWith("vlinternal://")) {
                    Uri uri = Uri.parse(url);
                    String inUrl = uri.getQueryParameter("url");
                    String viewTitle = uri.getQueryParameter("title");

                    String goToTab = uri.getQueryParameter("gototab");
                    openInternalLink(inUrl, viewTitle, goToTab);
                } else if (url.startsWith(resources.getString(R.string.scheme) + "://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mActivity.handleDeepLinking(intent);
                } else if (openExternal) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mActivity.startActivity(intent);
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));

                    mActivity.startActivity(intent);
                } else {
                    WebActivity.openWebActivity(mActivity, url, null, null, true, false);
                }
            } catch (ActivityNotFoundException e) {
                Context context = Application.getAppContext();
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                L.e(TAG, e.getMessage(), e);
            }
            // Every path that returns gives true, so after its first page the card's WebView never
            // loads a clicked URL itself.
            return true;
        }

    }


    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebViewCard(String url, final WebCardViewHolder holder) {

        boolean openExternal = resources.getBoolean(R.bool.kiosk_web_view_open_external);
        final boolean noScrolling = resources.getBoolean(R.bool.kiosk_web_view_no_scrolling);
        boolean hardwareAcceleration = resources.getBoolean(R.bool.kiosk_web_view_hardware_acceleration);
        boolean disableCaching = resources.getBoolean(R.bool.kiosk_web_view_disable_caching);
        // A negative percentage skips setInitialScale and leaves scaling to the WebView.
        int initialScalePercentage = resources.getInteger(R.integer.kiosk_web_view_initial_scale_percentage);

        holder.mProgressBar.setVisibility(View.VISIBLE);
        holder.mWebView.setVisibility(View.INVISIBLE);

        holder.mWebView.setWebChromeClient(new WebChromeClient());
        holder.mWebView.getSettings().setJavaScriptEnabled(true);

        WebSettings webSettings = holder.mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);

        // If initialScalePercentage is set to a negative value, we'll allow the WebView to calculate the scale factor.
        if (initialScalePercentage >= 0) {
            holder.mWebView.setInitialScale(initialScalePercentage);
        }

        // File access is turned on only together with the app cache, which is placed in the app's
        // cache directory.
        if (!disableCaching) {
            String appCachePath = Application.getAppContext().getCacheDir().getAbsolutePath();
            holder.mWebView.getSettings().setAppCachePath(appCachePath);
            holder.mWebView.getSettings().setAppCacheEnabled(true);
            holder.mWebView.getSettings().setAllowFileAccess(true);
        }
        // Turning caching off means LOAD_NO_CACHE, so every load goes to the network.
        holder.mWebView.getSettings().setCacheMode(disableCaching ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        if (!hardwareAcceleration) {
            holder.mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Remote debugging of web contents is enabled only in debuggable builds on KitKat or
        // later; the call is static and applies to every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (Application.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        holder.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mWebView.setVisibility(View.VISIBLE);

                // The routing client is installed only after the first page finishes, so redirects
                // during the initial load stay inside the card. The replacement has no
                // onPageFinished, so this swap happens once per setup.
                holder.mWebView.setWebViewClient(new WebViewClient() {


                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return getShouldOverrideUrlLoadingHandler(url, openExternal);
                    }

                });
            }

        });

        holder.mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // With noScrolling set, move events are consumed so the WebView never scrolls,
                // while down and up events pass through so taps still reach links.
                if (noScrolling) {
                    if (event.getAction() != MotionEvent.ACTION_MOVE) {
                        return false;
                    }
                    return true;
                }

                ViewParent parent = view.getParent();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownY = event.getY();
                        touchDownX = event.getX();
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // For a down at (100, 200): a move to (160, 210) is within 25 vertically,
                        // so the WebView keeps the gesture. A move to (105, 260) is within 10
                        // horizontally, so the parent may take it back. A move to (150, 260)
                        // changes nothing.
                        if (touchDownY - 25 < event.getY() && event.getY() < touchDownY + 25) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        } else if (touchDownX - 10 < event.getX() && event.getX() < touchDownX + 10) {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }

                        break;
                    }

                    case MotionEvent.ACTION_CANCEL: {
                        // On cancel, the parent may intercept again, so the next gesture starts
                        // from the default.
                        parent.requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                // Returning false lets the WebView handle every event itself apart from the
                // consumed moves.
                return false;
            }
        });

        holder.mWebView.setVerticalScrollBarEnabled(false);
        holder.mWebView.setHorizontalScrollBarEnabled(false);

        // The WebView is made non-focusable so it cannot take focus from the surrounding list.
        holder.mWebView.setFocusable(false);
        holder.mWebView.setFocusableInTouchMode(false);

        // The URL is passed through URLHelper.enrichUrl and loaded only after the clients and
        // listener are in place, so onPageFinished for this load reaches the first client.
        url = URLHelper.enrichUrl(url);
        holder.mWebView.loadUrl(url);

        holder.mWebView.setBackgroundColor(Color.TRANSPARENT);
        holder.mWebView.setContentDescription("Kiosk web card");

    }
}
