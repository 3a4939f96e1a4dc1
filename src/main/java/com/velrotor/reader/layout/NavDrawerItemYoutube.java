/*
 * Youtube drawer item that starts YoutubeOverviewActivity as a new cleared task, passing the
 * playlist id and, when set, the item id as extras.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.velrotor.reader.ui.YoutubeOverviewActivity;

public class NavDrawerItemYoutube extends NavDrawerItemLayout {

	/**
	 * Null until setPlaylistId is called.
	 */
	private String playlistId;

	public NavDrawerItemYoutube(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlaylistId(final String playlistId) {
		this.playlistId = playlistId;
	}

	@Override
	public void startActivity() {
		final Intent intent = new Intent(getContext(), YoutubeOverviewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		// Put even when null, so the receiving activity must cope with a missing playlist id.
		intent.putExtra("com.velrotor.areader.youtube.playlist.id", playlistId);
		if (getItemId() != null) {
			intent.putExtra(EXTRA_NAV_DRAWER_ITEM_ID, getItemId());
		}
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(0, 0);
	}
}
