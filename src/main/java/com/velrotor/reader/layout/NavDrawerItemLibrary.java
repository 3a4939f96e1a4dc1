package com.velrotor.reader.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

/**
 * NavDrawerItem showing the user's publications. Actually just a
 * NavDrawerItemLayout with its title using the default publications term.
 *
 */
public class NavDrawerItemLibrary extends NavDrawerItemLayout {

    public NavDrawerItemLibrary(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Replaces any title attribute with the my-publications string built with the default
        // publications term.
        setTitle(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.navdrawer_item_my_publications));
    }
}
