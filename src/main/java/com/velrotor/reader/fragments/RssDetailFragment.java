/*
 * Shows one RSS item in a WebView. It loads the stored local file when one exists, stripping its
 * img tags when offline, or the item's source URL otherwise. Tapped links open outside the app. A
 * single tap can close the article, the text zoom is adjusted in steps and persisted, and the item
 * is marked read once the fragment is visible. webViewAvailable gates loads to the period between
 * onCreateView and onDestroyView.
 */
package com.velrotor.reader.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.ui.ShareDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.Charsets;

public class RssDetailFragment extends Fragment implements View.OnTouchListener {

    private static final String TAG = RssDetailFragment.class.getSimpleName();
    /**
     * Preference key for the text zoom: read as the initial zoom in onCreateView and written by
     * setTextZoom.
     */
    public static final String WEB_VIEW_TEXT_ZOOM_VALUE = "com.velrotor.areader.web.view.text.zoom_value";

    private FullRSS rss;
    /**
     * True from onCreateView until onDestroyView. getWebView returns null outside that window, so
     * loadHtml does nothing then.
     */
    private boolean webViewAvailable;
    private WebView webView;
    private ProgressBar progressBar;
    private GestureDetector gestureDetector;
    /**
     * Set when a link is sent outside and cleared in onResume. In between it stops a single tap
     * from closing the article.
     */
    private boolean openedExternalLink;

    /**
     * The item travels in the arguments under the key onCreate reads, so FullRSS must be
     * Serializable.
     */
    public static RssDetailFragment newInstance(FullRSS rss) {
        RssDetailFragment fragment = new RssDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_rss_item", rss);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true when the back press was used to step back in the WebView's history; false lets
     * the caller handle it.
     */
    public boolean backPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    protected void close() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void displayShareDialog() {
        new ShareDialog()
                .showRssSharingDialog(getActivity(), rss);
    }

    public WebView getWebView() {
        return webViewAvailable ? webView : null;
    }

    public void loadBlank() {
        getWebView().loadUrl("about:blank");
    }

    public synchronized void loadHtml() {
        String path = rss.getLocalName();
        WebView webView = getWebView();
        if (webView != null) {

            if (Storage.getInstance().doesFileExists(path)) {
                File file = Storage.getInstance().getFile(path);
                if (!NetworksUtility.isNetworkAvailable()) {
                    loadFileWithoutImages(file);
                } else {
                    L.d(TAG, "Loading local RSS url " + file.getAbsolutePath());
                    webView.loadUrl("file://" + file.getAbsolutePath());
                }
            } else {
                L.d(TAG, "Loading RSS url " + rss.getSource());
                webView.loadUrl(rss.getSource());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments are dereferenced without a check, so the fragment must be created through
        // newInstance.
        rss = (FullRSS) arguments.getSerializable("extra_rss_item");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        gestureDetector = new GestureDetector(Application.getAppContext(), new WebViewGestureListener());

        View view = inflater.inflate(R.layout.rss_detail_layout, container, false);

        progressBar = view.findViewById(R.id.progress_bar);
        // The spinner shows and the WebView stays hidden until onPageFinished swaps them.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        webView = view.findViewById(R.id.web_view);
        webView.setVisibility(View.GONE);
        webView.setOnTouchListener(this);
        webViewAvailable = true;

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // With no saved preference, the WebView's current zoom is kept.
        int textZoomValue = ReaderPreferenceUtilities.getPreferencesInt(WEB_VIEW_TEXT_ZOOM_VALUE, webSettings.getTextZoom());
        webSettings.setTextZoom(textZoomValue);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The flag is set before the launch attempt, so it is true even if no app can open
                // the URL.
                openedExternalLink = true;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    L.e(TAG, "Unable to open URL " + url);
                }
                // Returning true stops the WebView from loading the link itself.
                return true;
            }

        });

        if (L.isLog()) {
            webView.setWebChromeClient(new WebChromeClient() {
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    L.d(TAG, cm.message() + " -- From line "
                            + cm.lineNumber() + " of "
                            + cm.sourceId());
                    return true;
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Application.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Debug builds clear the cache on each view creation, so pages are fetched fresh.
        if (Application.isDebug()) {
            webView.clearCache(true);
        }

        loadHtml();

        return view;
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed here rather than in onDestroyView, which only clears
        // webViewAvailable.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        Application.getRefWatcher(getActivity()).watch(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        webViewAvailable = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        // Resuming clears the external-link flag, so the tap-to-close rule applies again after
        // returning from a link.
        openedExternalLink = false;
        if (getUserVisibleHint()) {
            rss.hasBeenRead();
        }
        webView.onResume();
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * newTextZoom is a step added to the current zoom, and the result is clamped to 50–200. At
     * 100, a step of +10 gives 110; at 190, +20 gives 200; at 60, −20 gives 50.
     */
    public void setTextZoom(int newTextZoom) {

        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            int value = webSettings.getTextZoom();
            if (value + newTextZoom < 50) {
                newTextZoom = 50;
            } else if (value + newTextZoom < 200) {
                newTextZoom += value;
            } else {
                newTextZoom = 200;
            }

            webSettings.setTextZoom(newTextZoom);
        }
        // The stored value is the one just computed. When there is no WebView, it is the raw step.
        ReaderPreferenceUtilities.setPreferenceValue(WEB_VIEW_TEXT_ZOOM_VALUE, newTextZoom);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isAdded check keeps a visibility change before attachment from marking the item
        // read.
        if (isVisibleToUser && isAdded()) {
            rss.hasBeenRead();
        }
    }

    /**
     * Reads the whole file, removes every img tag, and loads the rest with an empty base URL. For
     * example, "<p>a<img src=x>b</p>" becomes "<p>ab</p>".
     */
    private void loadFileWithoutImages(File file) {
        FileInputStream stream;
        try {
            stream = new FileInputStream(file);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            String html = new String(buffer);
            Pattern p = Pattern.compile("<img[^>]+>", Pattern.DOTALL);
            Matcher m = p.matcher(html);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, "");
            }
            m.appendTail(sb);
            getWebView().loadDataWithBaseURL(
                    "",
                    sb.toString(),
                    Application.getVR().getString(R.string.text_html),
                    Charsets.UTF_8.name(),
                    null);
        } catch (IOException e) {
            L.e(TAG, e.getMessage(), e);
        }
    }

    class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap closes the article only when the close_article_on_tap resource is true
            // and no external link was opened since the last resume. The tap is always consumed.
            if (!openedExternalLink && Application.getVR().getBoolean(R.bool.close_article_on_tap)) {
                close();
            }
            return true;
        }
    }

}
