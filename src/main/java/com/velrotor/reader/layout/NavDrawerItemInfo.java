/*
 * Info drawer item that takes its URL either from a templated generic info view or from a fixed
 * resource, works out offline availability from bundled assets or a cached copy, and can refresh
 * that cache in the background when opened. handleUrlChange is rerun after every URL or fallback
 * change, so the offline flag and fallback follow the current URLs. The download writes the same
 * file that handleUrlChange looks for, so a successful download only takes effect at a later
 * construction or setter call.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.exception.HttpException;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import okhttp3.Response;

/**
 * Info NavDrawerItem, optionally caching the info page for offline viewing.
 *
 */
public class NavDrawerItemInfo extends NavDrawerItemWeb {

	private static final String logTag = NavDrawerItemInfo.class.getSimpleName();

	public NavDrawerItemInfo(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final VolatileResources vr = Application.getVR();
		if (vr.getBoolean(R.bool.use_generic_info_view)) {
			// The url_info_view template goes through URLHelper.enrichUrl, and its two privacy
			// policy placeholders are filled with URI-encoded resource strings.
			mUrl = URLHelper.enrichUrl(Replace.in(R.string.url_info_view))
					.replaceOptional("PRIVACY_POLICY_TEXT", Uri.encode(vr.getString(R.string.privacy_policy_title)))
					.replaceOptional("PRIVACY_POLICY_URL", Uri.encode(vr.getString(R.string.privacy_policy_url)))
					.format().toString();
		} else {
			mUrl = vr.getString(R.string.info_url);
		}
		mFallbackUrl = vr.getString(R.string.info_fallback_url);
		// This must run after both mUrl and mFallbackUrl are assigned, because it checks both as
		// assets and may replace the fallback.
		handleUrlChange();
		mScreenTitle = vr.getString(R.string.info);
		setTitle(vr.getString(R.string.navdrawer_item_info));
		mTracking = "Info";
	}

	/**
	 * The AND only ever turns offline mode off, but a cached copy under the info host path turns
	 * it back on. Example: attribute true, remote URL, non-asset fallback, cache present gives
	 * true with a file fallback.
	 */
	protected void handleUrlChange() {
		// Only available offline if the url or its fallback exists as a local asset.
		mAvailableInOfflineMode = mAvailableInOfflineMode
				&& (ResourcesUtilities.existsAssetFile(mUrl) || ResourcesUtilities.existsAssetFile(mFallbackUrl));

		// If this info url points to the info view host, enable offline mode if we already have a cached copy of info.html
		if (mUrl.startsWith(Application.getVR().getString(R.string.url_info_view_host_path))) {
			String localInfoHtml = Application.getVR().getString(R.string.local_url_info_html);
			if (Storage.getInstance().doesFileExists(localInfoHtml)) {
				File f = Storage.getInstance().getFile(localInfoHtml);
				L.d(logTag, "We have cached info.html, so set it as fallback: " + f.getAbsolutePath());
				mFallbackUrl = "file://" + f.getAbsolutePath();
				mAvailableInOfflineMode = true;
			}
			// These two flags are set for every URL on the info host path, whether or not a cache
			// exists.
			mWebViewHandlesLinks = true;
			mForceUseWebView = true;
		}
	}

	@Override
	public void setFallbackUrl(String url) {
		super.setFallbackUrl(url);
		handleUrlChange();
	}

	@Override
	public void setUrl(String url) {
		super.setUrl(url);
		handleUrlChange();
	}

	@Override
	public void startActivity() {
		// The page opens first, and the download runs on AsyncTask's shared executor, so the
		// current visit never waits for it.
		super.startActivity();
		if (Application.getVR().getBoolean(R.bool.should_cache_info_html_for_offline_viewing)) {
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					downloadInfoHtml();
				}
			});
		}
	}

	private void downloadInfoHtml() {
		// The download uses info_url rather than mUrl, so the cache comes from the fixed resource
		// even when mUrl is the generic view.
		String fullUrl = URLHelper.enrichUrl(Application.getVR().getString(R.string.info_url));

		if (URLHelper.isValidHttpUrl(fullUrl)) {
			Storage storage = Storage.getInstance();
			String fileName = Application.getVR().getString(R.string.local_url_info_html);
			L.d(logTag, "Downloading info view html from url: " + fullUrl);
			Response response = null;
			InputStream is = null;
			try {
				response = URLHelper.getHttpResponse(fullUrl);
				is = response.body().byteStream();
				storage.writeFile(is, fileName);
			} catch (HttpException ex) {
				// Only a 404 deletes the cached file; other HTTP errors keep the existing copy.
				if (ex.getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					// Only delete the cached file if info.html is actually missing
					storage.deleteFile(fileName);
				}
			} catch (IOException ex) {
				// I/O failures are only logged and leave any previous cache in place.
				L.e(logTag, ex.getMessage(), ex);
			} finally {
				// Both the stream and the response are closed whether or not the write succeeded.
				Utils.closeQuietly(is);
				Utils.closeResponse(response);
			}
		} else {
			L.d(logTag, "Can't download info html from url " + fullUrl);
		}
	}
}
