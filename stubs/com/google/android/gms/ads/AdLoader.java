/*
 * Stand-in for the Google Mobile Ads SDK (see AdListener). Every request is answered with "no fill", unless a test
 * gave an ad with setAdForTests: then the custom template listener of that template gets it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public class AdLoader {
    private static NativeCustomTemplateAd adForTests;
    private static String templateForTests;

    private final String templateId;
    private final NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        templateId = builder.templateId;
        loadedListener = builder.loadedListener;
        adListener = builder.adListener;
    }

    /** The next requests for that template get this ad (null: no fill again). Only for tests. */
    public static void setAdForTests(String templateId, NativeCustomTemplateAd ad) {
        templateForTests = templateId;
        adForTests = ad;
    }

    public void loadAd(PublisherAdRequest request) {
        final NativeCustomTemplateAd ad = adForTests != null && templateForTests.equals(templateId) ? adForTests : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad != null && loadedListener != null) {
                loadedListener.onCustomTemplateAdLoaded(ad);
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {
        private String templateId;
        private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forCustomTemplateAd(String templateId,
                                           NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener listener,
                                           NativeCustomTemplateAd.OnCustomClickListener clickListener) {
            this.templateId = templateId;
            this.loadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
