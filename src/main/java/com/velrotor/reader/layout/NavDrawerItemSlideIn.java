package com.velrotor.reader.layout;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;

import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.L;

/**
 * NavDrawerItem opening the specified activity class
 * as a horizontal slide in - slide off activity transition.
 * The activity is not started like a root activity(cleared tasks).
 * 
 */
public class NavDrawerItemSlideIn extends NavDrawerItemLayout {

	private static final String logTag = NavDrawerItemSlideIn.class.getSimpleName();

	public NavDrawerItemSlideIn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void startActivity() {
        // Not a root start: no task flags are set, so Back returns to the current screen.
        if (mActivityClass!=null && mActivityClass.length()>0) {
            try {
                final Class<?> activityClass = Class.forName(mActivityClass);
                final Intent intent = new Intent(getContext(), activityClass);
                intent.putExtra(EXTRA_NAV_DRAWER_ITEM_ID, getItemId());
                try {
                    // The slide animations come only from these options. The fallback start gets
                    // the default transition.
                    Bundle options = ActivityOptions.makeCustomAnimation(mActivity, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    mActivity.startActivityForResult(intent, mRequestCode, options);
                } catch(NoClassDefFoundError e) {
                    // Fall back when ActivityOptions is unavailable
                    mActivity.startActivityForResult(intent, mRequestCode);
                }
            } catch (ClassNotFoundException e) {
				// An unknown class name is only logged, and the click opens nothing.
				L.e(logTag, e.getMessage(), e);
            }
        }
	}

}
