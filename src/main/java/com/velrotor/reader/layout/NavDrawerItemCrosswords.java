/*
 * Configures a web drawer item from resource strings and opens it through CrosswordsWebActivity
 * instead of choosing between the in-app and external browser, then records a screen view.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.CrosswordsWebActivity;

public class NavDrawerItemCrosswords extends NavDrawerItemWeb {

	public NavDrawerItemCrosswords(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final VolatileResources vr = Application.getVR();
		mUrl = vr.getString(R.string.crosswords_url);
		mScreenTitle = vr.getString(R.string.crosswords_title);
		setTitle(mScreenTitle);
		// trackScreen prefers this fixed name over the displayed title.
		mTracking = "Crosswords";
		mUseInternalBrowser = true;
		mForceUseWebView = true;
		mWebViewHandlesLinks = true;
	}

	@Override
	public void startActivity() {
		// The fallback URL is whatever NavDrawerItemWeb left, because this constructor does not
		// assign one.
		CrosswordsWebActivity.openWebActivity(mActivity, mUrl, mFallbackUrl, mScreenTitle, mWebViewHandlesLinks, mForceUseWebView);
		trackScreen();
	}
}
