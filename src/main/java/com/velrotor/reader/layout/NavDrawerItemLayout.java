/*
 * Base drawer entry: it inflates an icon and title row, reads its target activity and behaviour
 * flags from styled XML attributes, and on click either starts the activity or first validates the
 * user. handleNavDrawerClick stores the calling activity in mActivity, which startActivity,
 * executeValidateUser and handleValidationNoAccess all use, so it must be called before them.
 * Validation is handed to NavDrawerValidateUserTask together with this item, and subclasses
 * override startActivity, executeValidateUser or handleValidationNoAccess to change the outcome.
 */
package com.velrotor.reader.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.utilities.ActivityUtility;

/**
 * Default NavDrawerItem implementation. NavDrawerItemLayout is
 * a custom LinearLayout layout showing a simple icon/title item
 * in the NavDrawer
 *
 */
public class NavDrawerItemLayout extends LinearLayout {

    /**
     * Null until handleNavDrawerClick assigns it.
     */
    protected BaseActivity mActivity;
    protected String mActivityClass;
    /**
     * The resource entry name of the view's id, also sent as EXTRA_NAV_DRAWER_ITEM_ID. It stays
     * null when the lookup fails.
     */
    protected String mId;
    /**
     * -1 is a negative request code, so startActivityForResult behaves like a plain start and no
     * result is delivered.
     */
    protected int mRequestCode = -1;
    protected boolean mRootActivity;
    protected boolean mValidate;
    protected String mTitle;
    protected boolean mAvailableInOfflineMode;

    public final static String EXTRA_NAV_DRAWER_ITEM_ID = "extra_nav_drawer_item_id";

    public NavDrawerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        this.setFocusable(true);
        // attachToRoot is true, so the icon and title views become children that setIcon and
        // setTitle can find.
        LayoutInflater.from(context).inflate(R.layout.navdrawer_item, this, true);
        try {
            // A view without an id makes this lookup throw, which leaves mId null.
            mId = Application.getVR().getResourceEntryName(getId());
        } catch (Resources.NotFoundException e) {
            // Ignore in case this item is not set to an id
        }
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavDrawerArguments, 0, 0);
        mActivityClass = a.getString(R.styleable.NavDrawerArguments_nav_drawer_item_class);
        mRootActivity = a.getBoolean(R.styleable.NavDrawerArguments_nav_drawer_item_root_activity, true);
        mRequestCode = a.getInt(R.styleable.NavDrawerArguments_nav_drawer_item_request_code, -1);
        mValidate = a.getBoolean(R.styleable.NavDrawerArguments_nav_drawer_item_validate, false);
        // mValidate is read first because it supplies the default here. For example, validate true
        // without an explicit offline attribute gives false.
        mAvailableInOfflineMode = a.getBoolean(R.styleable.NavDrawerArguments_nav_drawer_item_available_offline, !mValidate);
        final int iconId = a.getResourceId(R.styleable.NavDrawerArguments_nav_drawer_item_icon, 0);
        final int titleId = a.getResourceId(R.styleable.NavDrawerArguments_nav_drawer_item_title, 0);
        setIcon(iconId);
        // 0 means the attribute is absent, and the inflated title is then left as it is.
        if (titleId > 0){
        	setTitle(titleId);
        }
        // The TypedArray must be recycled once all attributes are read.
        a.recycle();
    }
    
    protected void executeValidateUser() {
        AuthenticateManager authenticateManager = GenericComponentWrapper.Companion.getGenericComponent(mActivity.getApplication()).authenticateManager();
        NavDrawerValidateUserTask.Companion.validateUser(authenticateManager, mActivity, this);
    }

    public String getItemId(){
        return mId;
    }

    public String getTitle(){
        return mTitle;
    }

    /**
     * The handleNavDrawerClick method will cause the activity to be opened,
     * after validating the user first if validation is required.
     *
     * @param activity used to execute the handleNavDrawerClick
     */
    public void handleNavDrawerClick(final BaseActivity activity) {
    	// Kept for the validation task and the later start or dialog callbacks.
    	mActivity = activity;
        if (mValidate) {
            if (NetworksUtility.isNetworkAvailable()) {
                mActivity.setSpinnerState(true);
                executeValidateUser();
            } else {
                // Without a network, validation is skipped and nothing is started.
                Toast.makeText(mActivity, R.string.no_network, Toast.LENGTH_LONG).show();
            }
        } else {
    		startActivity();
        }
    }

    /**
     * Handles a user validation without access.
     * The default behaviour is to notify the user that he has no access, but subclasses can override for specific behaviour
     */
    protected void handleValidationNoAccess() {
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

    public boolean isAvailableInOfflineMode() {
		return mAvailableInOfflineMode;
	}

    public boolean isRootActivity() {
        return mRootActivity;
    }

    public void setActivityClass(String activityClass){
        mActivityClass = activityClass;
    }

    public void setIcon(int resId){
		final ImageView icon = (ImageView)findViewById(R.id.icon);
		// A resource id of 0 or less hides the icon instead of showing an empty image.
		icon.setVisibility(resId>0?View.VISIBLE:View.GONE);
        if (resId>0){
			icon.setImageResource(resId);
        }
    }

    public void setItemId(final String id){
        mId = id;
    }

    /**
     * The string is resolved through ContextHolder's application resources, not through this
     * view's context.
     */
    public void setTitle(@StringRes Integer resId){
        final String title =
                ContextHolder.Companion.getInstance().appResources.getString(resId);
        setTitle(title);
    }
    public void setTitle(final String title){
        mTitle = title;
		TextView tv = (TextView)findViewById(R.id.title);
        tv.setText(title);
    }

    public void setValidate(boolean validate) {
        mValidate = validate;
    }

    public boolean shouldValidate() {
        return mValidate;
    }

    /**
     * The startActivity will start the configured activity class.
     *
     * Note:
     * A root activity is started as a new task, clearing the current one.
     */
    protected void startActivity() {
        // A null or empty activity class makes the click do nothing.
        if (mActivityClass!=null && mActivityClass.length()>0) {
            final Intent intent = ActivityUtility.getIntentForClass(mActivityClass);
            // Root items start a new task and clear the existing one. Other items stack on top of
            // the current activity.
            if (isRootActivity()) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            }
            if (intent != null) {
                if(getItemId() != null) {
                    intent.putExtra(EXTRA_NAV_DRAWER_ITEM_ID, getItemId());
                }
                // Each of the three overridePendingTransition arguments is zero, which turns off
                // the default transition animation.
                mActivity.startActivityForResult(intent, mRequestCode);
                mActivity.overridePendingTransition(0, 0);
            }
        }
    }
}
