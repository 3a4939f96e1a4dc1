/*
 * Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.AdListener): names the AdMob network's
 * extras of a request.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
