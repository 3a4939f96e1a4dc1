package com.velrotor.reader.dfp;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

/**
 * Container for a native custom template ad. Clicks are forwarded to the ad
 * using the asset name set with {@link #setAssetName(String)}.
 */
public class NativeCustomKioskAdView extends FrameLayout {

    /**
     * The native ad that's being displayed in this view.
     */
    private NativeCustomTemplateAd nativeAd;

    /**
     * Null until the loaded ad picks an asset, so a click before that reports null.
     */
    private String assetName;

    public NativeCustomKioskAdView(Context context) {
        super(context);
    }

    public NativeCustomKioskAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeCustomKioskAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NativeCustomKioskAdView(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Gets the name of the asset that is reported when the ad is clicked.
     */
    public String getAssetName() {
        return assetName;
    }

    /**
     * Does nothing until setNativeAd has been called, so early clicks are dropped.
     */
    public void performClick(String name) {
        if( nativeAd != null ){
            nativeAd.performClick(name);
        }
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setNativeAd(NativeCustomTemplateAd ad) {
        this.nativeAd = ad;
    }
}
