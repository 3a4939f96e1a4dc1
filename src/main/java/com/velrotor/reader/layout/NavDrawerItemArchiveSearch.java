package com.velrotor.reader.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.R;

/**
 * NavDrawerItem showing the archive Search page. Actually just a NavDrawerItemLayout that only differs
 * by toggling visibility based on the archive_search bool resource.
 *
 */
public class NavDrawerItemArchiveSearch extends NavDrawerItemLayout {

    public NavDrawerItemArchiveSearch(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Visibility is decided once, here, from the archive_search flag. Later changes to the
        // flag do not show or hide an item that has already been built.
        setVisibility(Application.getVR().getBoolean(R.bool.archive_search) ? VISIBLE : GONE);
    }

    @Override
    public void startActivity() {
        final Intent intent = new Intent(getContext(), ArchiveSearchActivity.class);
        // Opens the search page as the root of a new task and clears the current back stack, the
        // same way root items do.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        if(getItemId() != null) {
            intent.putExtra(EXTRA_NAV_DRAWER_ITEM_ID, getItemId());
        }
        // Started without a request code, so no result comes back to the drawer's activity. The
        // zero transition turns off the animation.
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(0, 0);
    }
}
