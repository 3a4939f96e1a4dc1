/*
 * Wraps a single AppCompatActivity per instance, and getInstance builds a new one on every call.
 * It reads and sets the status bar color, applies a medium-weight typeface and starts activities,
 * with fallbacks below API 21. The medium typeface is cached in a static field shared by all
 * instances.
 */
package com.velrotor.reader.utilities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LUtils {

    protected AppCompatActivity mActivity;
    private static Typeface mediumTypeface; // Lazy loaded

    private LUtils(AppCompatActivity activity) {
        new Handler();
        mActivity = activity;
    }
    
    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
    
    /**
     * Factory method for creating {@link LUtils} objects for a given activity.
     */
    public static LUtils getInstance(AppCompatActivity activity) {
    	return new LUtils(activity);
    }
    
    public int getStatusBarColor() {
    	if (!isLollipopOrLater()) {
    		// Below API 21 the Window has no status bar color getter, so black is returned
    		// instead.
    		return Color.BLACK;
    	}
    	
        return mActivity.getWindow().getStatusBarColor();
    }
    
    public void setMediumTypeface(TextView textView) {
    	if (!isLollipopOrLater()) {
    		// Fall back to bold
    		textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD); 
    		return;
    	}
    	
		if (mediumTypeface == null) {
			// Created on the first call at API 21 or later, then reused by every instance.
			mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
		}

		textView.setTypeface(mediumTypeface);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColor(int color) {
    	if (!isLollipopOrLater()) {
    		// Silently does nothing below API 21.
    		return;
    	}

		mActivity.getWindow().setStatusBarColor(color);
    }
    
    public void startActivityWithTransition(final Intent intent, final View sharedView, final String sharedTransitionName) {
		// Shared element transitions are not used; the activity is always started without options
		mActivity.startActivity(intent, null);
    }
}
