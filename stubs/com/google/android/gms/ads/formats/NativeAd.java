/*
 * Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.AdListener): a native ad's image asset.
 */
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
