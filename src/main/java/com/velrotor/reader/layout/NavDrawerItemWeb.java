package com.velrotor.reader.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.ui.WebActivity;

/**
 * NavDrawerItem opening a Webview in the App. Requires setting of some details before it works
 *
 */

public class NavDrawerItemWeb extends NavDrawerItemLayout {

	/**
	 * These fields are set by subclass constructors or the setters before the first click. mUrl is
	 * null by default.
	 */
	protected boolean mForceUseWebView;
	protected String mFallbackUrl;
	protected boolean mUseInternalBrowser;
	protected String mScreenTitle;
	protected String mTracking;
	protected String mUrl;
	protected boolean mWebViewHandlesLinks;

	public NavDrawerItemWeb(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// mScreenTitle may already be set here. The base constructor calls setTitle, and
		// NavDrawerItemWebLink overrides setTitle to store the title. Only when it is still null
		// is app_name used.
		if (mScreenTitle == null) {
			mScreenTitle = Application.getVR().getString(R.string.app_name);
		}
	}

	/**
	 * Set the fall back url. Will be displayed if opening the initial url
	 * fails.
	 *
	 * @param url
	 */
	public void setFallbackUrl(final String url) {
		mFallbackUrl = url;
	}

	/**
	 * Set whether the Webview should be forced, or if a external browser can be
	 * used instead.
	 * Note: This only applies if setUseInternalBrowser is true
	 *
	 * @param force
	 */
	public void setForceUseWebView(final boolean force) {
		mForceUseWebView = force;
	}

	/**
	 * Set the name tracked when the web page is opened
	 *
	 * @param tracking
	 */
	public void setTracking(final String tracking) {
		mTracking = tracking;
	}

	/**
	 * Set the url to be opened
	 * @see NavDrawerItemWebLink NavDrawerItemWebLink.setUrl(String url)
	 *
	 * @param url
	 */
	public void setUrl(final String url) {
		mUrl = url;
	}

	/**
	 * Set whether to open the url in the app instead of an external browser.
	 * @param useInternalBrowser
	 */
	public void setUseInternalBrowser(final boolean useInternalBrowser) {
		mUseInternalBrowser = useInternalBrowser;
	}

	/**
	 * Web Title is typically identical to title, but can be overwritten if needed
	 * @param title
	 */
	public void setWebTitle(final String title) {
		mScreenTitle = title;
	}

	/**
	 * Set whether the webview should handle links.
	 * @param handlesLinks
	 */
	public void setWebViewHandlesLinks(final boolean handlesLinks) {
		mWebViewHandlesLinks = handlesLinks;
	}

	/**
	 * Before calling startActivity, the Url and related variables
	 * need to be set.
	 * @see NavDrawerItemWebLink
	 */
	@Override
	public void startActivity() {
		// The external browser path ignores the fallback url, the screen title and the WebView
		// flags.
		if (mUseInternalBrowser) {
			WebActivity.openWebActivity(mActivity, mUrl, mFallbackUrl, mScreenTitle, mWebViewHandlesLinks, mForceUseWebView);
		} else {
			WebActivity.startExternalBrowser(mActivity, mUrl);
		}
		// Tracked right after the open call, in both branches.
		trackScreen();
	}

	/**
	 * Tracking, the tracking title is named as 'mTracking' or if it is missing as the
	 * NavDrawerItemLayouts 'title' attribute.
	 */
	protected void trackScreen() {
		// mTracking wins even when it is empty. mTitle is used only when it is not empty.
		// Otherwise nothing is tracked.
		if (mTracking != null) {
			TrackingUtilities.INSTANCE.trackScreenOpening(mTracking);
		} else if (!TextUtils.isEmpty(mTitle)) {
            TrackingUtilities.INSTANCE.trackScreenOpening(mTitle);
		}
	}
}
