/*
 * Help drawer item: a web item whose URL, fallback and titles come from resources, usable offline
 * only when the fallback ships as an asset.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

public class NavDrawerItemHelp extends NavDrawerItemWeb {

	public NavDrawerItemHelp(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final VolatileResources vr = Application.getVR();
		mUrl = vr.getString(R.string.help_url);
		mFallbackUrl = vr.getString(R.string.help_fallback_url);
		// This can only narrow offline availability. It stays true only if the XML attribute or
		// its default allowed it and the fallback exists as an asset file.
		mAvailableInOfflineMode = mAvailableInOfflineMode && ResourcesUtilities.existsAssetFile(mFallbackUrl);
		mScreenTitle = vr.getString(R.string.help);
		setTitle(vr.getString(R.string.navdrawer_item_help));
		mTracking = "Help";
	}

	@Override
	public void setUrl(final String url) {
		// A null or empty URL is ignored, so the resource URL set in the constructor is kept.
		if (!TextUtils.isEmpty(url)) {
			mUrl = url;
		}
	}
}
