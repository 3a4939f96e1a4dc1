/*
 * RSS drawer item whose validation requirement comes from a bool resource and is reported to
 * NavDrawerValidateUserTask with the Rss validation source. It loads its configured class by
 * reflection and starts it as a new cleared task with no animation.
 */
package com.velrotor.reader.layout;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.authenticate.ValidationSource;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

public class NavDrawerItemRss extends NavDrawerItemLayout {

	private static final String logTag = NavDrawerItemRss.class.getSimpleName();

	public NavDrawerItemRss(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This replaces the mValidate read from XML, but the parent already derived
		// mAvailableInOfflineMode from the XML value, so that flag does not follow this change.
		setValidate(Application.getVR().getBoolean(R.bool.rss_should_validate));
	}

	@Override
	protected void executeValidateUser() {
        AuthenticateManager authenticateManager = GenericComponentWrapper.Companion.getGenericComponent(mActivity.getApplication()).authenticateManager();
        // Same as the parent, except that ValidationSource.Rss.INSTANCE tells the task where the
        // validation came from.
        NavDrawerValidateUserTask.Companion.validateUser(authenticateManager, mActivity, this, ValidationSource.Rss.INSTANCE);
	}
	
	@Override
	protected void startActivity() {
        if (mActivityClass!=null && mActivityClass.length()>0) {
            try {
                final Class<?> activityClass = Class.forName(mActivityClass);
                final Intent intent = new Intent(getContext(), activityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                // The item id is put even when null, unlike in the parent.
                intent.putExtra(EXTRA_NAV_DRAWER_ITEM_ID, getItemId());
                try {
                    // Zero animation resources request no enter or exit animation. If
                    // ActivityOptions cannot be loaded, the catch starts the activity without
                    // options.
                    Bundle options = ActivityOptions.makeCustomAnimation(mActivity, 0, 0).toBundle();
                    mActivity.startActivityForResult(intent, mRequestCode, options);	
                } catch(NoClassDefFoundError e) {
                	// Fall back when ActivityOptions is unavailable
                    mActivity.startActivityForResult(intent, mRequestCode);
                }
                // Runs after either branch, cancelling any pending transition as well.
                mActivity.overridePendingTransition(0, 0);
            } catch (ClassNotFoundException e) {
				// An unknown class name is only logged, and nothing is started.
				L.e(logTag, e.getMessage(), e);
            }
        }
	}

}
