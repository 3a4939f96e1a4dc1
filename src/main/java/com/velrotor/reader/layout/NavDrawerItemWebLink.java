package com.velrotor.reader.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * NavDrawerItem opening a Webview in the App with the specified URL
 *
 */
public class NavDrawerItemWebLink extends NavDrawerItemWeb {

	public NavDrawerItemWebLink(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setTitle(final String title) {
		super.setTitle(title);
		// Keeps the web screen title equal to the drawer title, including the title attribute read
		// in the base constructor.
		mScreenTitle = title;
	}

	@Override
	public void setUrl(final String url) {
		// A null or empty url is ignored, and the previous url is kept.
		if (!TextUtils.isEmpty(url)) {
			mUrl = url;
		}
	}
}
