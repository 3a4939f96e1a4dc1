/*
 * Kiosk drawer item that is never available offline, starts its configured activity as a new
 * cleared task, and on failed validation shows a login dialog leading to LoginBuyActivity.
 */
package com.velrotor.reader.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import com.velrotor.reader.R;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.utilities.ActivityUtility;

/**
 * Kiosk NavDrawerItem item. Not available in offline mode. Other
 * activities are closed when the Kiosk is opened.
 *
 */
public class NavDrawerItemKiosk extends NavDrawerItemLayout {
	
    public NavDrawerItemKiosk(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    	// This overrides the value the parent read from the XML attribute or derived from
    	// mValidate.
    	mAvailableInOfflineMode = false;
    }

    /**
     * Unlike the parent startActivity, the root-task flags are added unconditionally and
     * mActivityClass is not checked for null or empty.
     */
    public Intent getKioskIntent() {
        final Intent intent = ActivityUtility.getIntentForClass(mActivityClass);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        if(getItemId() != null) {
        	intent.putExtra(EXTRA_NAV_DRAWER_ITEM_ID, getItemId());
        }
    	return intent;
	}
    
    @Override
    protected void handleValidationNoAccess() {
		// The dialog cannot be cancelled, so the user must press OK, which opens LoginBuyActivity.
		new AlertDialog.Builder(mActivity)
			.setIcon(R.drawable.ic_error_24dp)
			.setTitle(R.string.login_message_title)
			.setMessage(R.string.you_are_not_logged_in)
			.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent loginBuyIntent = new Intent(mActivity, LoginBuyActivity.class);
					mActivity.startActivity(loginBuyIntent);
				}
			})
			.setCancelable(false)
			.show();
	}

    @Override
    public void startActivity() {
		final Intent intent = getKioskIntent();
        // Started without a request code, so mRequestCode has no effect here.
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(0, 0);
	}
}
