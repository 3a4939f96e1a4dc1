/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), which the registry does not serve and which is an ad
 * service, not rebuilt here: only the members the app calls.
 */
package com.google.android.gms.ads;

/** Hears what became of an ad request. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }
}
