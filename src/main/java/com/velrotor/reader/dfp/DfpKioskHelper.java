/*
 * Loads a native custom template ad into a kiosk grid card, then shows or hides that card
 * depending on the result. fillDfpCard picks the ad unit from a resource flag and the screen size.
 * It builds a listener that toggles the card's dfp_card view and hands both to loadNativeAd.
 * loadNativeAd finds the NativeCustomKioskAdView inside the card, prepares its WebView and image
 * click, and starts an AdLoader. The loader's template callback shows an image, an HTML URL or
 * inline HTML, then reports success or failure to the card listener. The request also carries
 * issue and folder targeting from the selected kiosk, plus a non-personalized flag when tracking
 * is off.
 */
package com.velrotor.reader.dfp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.kioskcontent.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DfpKioskHelper {

    private static final String TAG = "DfpKioskHelper";
    /**
     * Custom targeting key for the part of the selected kiosk's first title before the first
     * slash, added in loadNativeAd.
     */
    public static final String ISSUE = "issue";
    /**
     * Custom targeting key for the part of that title after the first slash.
     */
    public static final String FOLDERID = "folderid";
    /**
     * Used only as the Context for the AdLoader in fillDfpCard.
     */
    private BaseActivity activity;
    private VolatileResources resources;
    /**
     * Unboxed in the card listener's onAdLoaded, so it must be non-null by the time an ad loads.
     */
    private Boolean fullSpan;

    public DfpKioskHelper(BaseActivity activity, Boolean fullSpan) {
        this.activity = activity;
        this.resources = Application.getVR();
        this.fullSpan = fullSpan;
    }

    /**
     * Listener attached to the AdLoader itself. It only logs, so loader-level failures such as no
     * fill or network errors never reach the card listener built in fillDfpCard.
     */
    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdClosed() {
                L.d(TAG, "Dfp ad closed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                L.d(TAG, "DFP interstitial couldn't load");
                // Each known AdRequest error code gets its own warning; any other code is logged
                // with its raw value.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    L.w(TAG, "The ad request was successful, but no ad was returned due to lack of ad inventory.");
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    L.w(TAG, "The ad request was unsuccessful due to network connectivity.");
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    L.w(TAG, "The ad request was invalid; for instance, the ad unit ID was incorrect.");
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    L.w(TAG, "Something happened internally; for instance, an invalid response was received from the ad server.");
                } else {
                    L.w(TAG, "Error. Reason: " + errorCode);
                }
            }

            @Override
            public void onAdLeftApplication() {
                L.d(TAG, "Dfp ad left app");
            }

            @Override
            public void onAdLoaded() {
                L.d(TAG, "Dfp ad loaded");
            }

            @Override
            public void onAdOpened() {
                L.d(TAG, "Dfp ad opened");
            }
        };
    }

    /**
     * Card listener passed to loadNativeAd. In the code shown, it is called only from the template
     * callback and the image click, not by the AdLoader.
     */
    public void fillDfpCard(final ViewHolder viewHolder) {

        final AdListener listener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A template ad with no usable image or HTML hides the whole card, so no empty
                // slot stays in the grid.
                final View rootView = viewHolder.mView;
                rootView.findViewById(R.id.dfp_card).setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                // Full span needs both the constructor flag and a big screen; on phones the card
                // keeps its normal span even when fullSpan is true.
                if (fullSpan && Screen.isBigScreen()) {
                    setFullSpan(viewHolder);
                }

                View rootView = viewHolder.mView;
                rootView.findViewById(R.id.dfp_card).setVisibility(View.VISIBLE);
            }
        };

        String unitId;
        // The unit choice uses the kiosk_dfp_view_full_span resource, not the constructor's
        // fullSpan flag, so the two can differ.
        if (resources.getBoolean(R.bool.kiosk_dfp_view_full_span) && Screen.isBigScreen()) {
            unitId = resources.getString(R.string.kiosk_dfp_unit_id_full);
        } else {
            unitId = resources.getString(R.string.kiosk_dfp_unit_id_normal);
        }

        loadNativeAd(activity, unitId, listener, viewHolder.mView);

    }

    /**
     * Casts the item's layout params, so the card must sit in a RecyclerView laid out by a
     * StaggeredGridLayoutManager, or the cast throws.
     */
    protected void setFullSpan(ViewHolder viewHolder) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
    }

    private static void openLink(Context context, String url) {
        if (url != null && !url.contains("://")) {
            url = "http://" + url;
        }
        Uri uri = Uri.parse(URLHelper.enrichUrl(url));
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }


    /**
     * Load a native ad into the kiosk ad view found in the given root view.
     */
    private void loadNativeAd(final Context context, String unitId, final AdListener adListener, final View rootView) {


        // Here we assign our custom ad view and asset names.
        final NativeCustomKioskAdView adView = rootView.findViewById(R.id.dfp_kiosk_view);
        // The card layout must contain dfp_kiosk_view holding image, web_view and text views, or
        // these lookups return null.
        final ImageView imageView = adView.findViewById(R.id.image);

        final WebView webView = adView.findViewById(R.id.web_view);
        // The WebView is configured before any load, so the first page it opens already routes
        // links to openLink.
        configureWebView(webView);

        // The click reports the asset name the template callback chose. Before an ad arrives, the
        // view has no native ad and performClick does nothing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.performClick(adView.getAssetName());
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });


        final TextView headline = adView.findViewById(R.id.text);
        // Template id resource given to forCustomTemplateAd; only ads of this template reach the
        // callback.
        final String templateId = resources.getString(R.string.kiosk_dfp_template);

        final AdLoader adLoader =
                new AdLoader.Builder(context, unitId)
                        .forCustomTemplateAd(templateId,
                                new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                                    @Override
                                    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                                        L.d(TAG, "Native custom template ad loaded");

                                        // Here we configure the view to display the ad.
                                        adView.setNativeAd(ad);

                                        // Keys run from most to least specific. A tablet in
                                        // landscape tries "landscape_tablet", then "any_tablet",
                                        // then "any"; a phone in portrait tries "portrait_phone",
                                        // "any_phone", "any".
                                        boolean isTablet = Screen.isBigScreen();
                                        boolean isLandscape = Screen.isInLandscape();

                                        // Try the most specific image size / orientation combo first
                                        // Then fall back to more generics
                                        List<String> imageKeys = new ArrayList<>(3);
                                        imageKeys.add( (isLandscape ? "landscape" : "portrait") + "_" + (isTablet ? "tablet" : "phone") );
                                        imageKeys.add("any_"+ (isTablet ? "tablet" : "phone") );
                                        imageKeys.add("any");

                                        Uri imageUri = null;
                                        // The first key with an image that has a URI wins. Its
                                        // name becomes the click asset, so clicks are attributed
                                        // to the image actually shown.
                                        for (String key : imageKeys) {
                                            NativeAd.Image image = ad.getImage(key);
                                            if (image != null && image.getUri() != null){
                                                adView.setAssetName(key);
                                                imageUri = image.getUri();
                                                break;
                                            }
                                        }

                                        String htmlUrl = ad.getText("html_url").toString();
                                        String html = ad.getText("html").toString();
                                        // Priority is image first, then html_url, then inline
                                        // html. Only one branch runs, and the others' views stay
                                        // as they were.
                                        if( imageUri != null ){
                                            webView.setVisibility(View.GONE);
                                            // Loaded through the application context at original
                                            // size. A failed load shows the red error drawable
                                            // instead of leaving the view blank.
                                            Glide.with(Application.getAppContext()).load(imageUri)
                                                    .apply(new RequestOptions().override(Target.SIZE_ORIGINAL)
                                                            .error(R.drawable.ic_error_red))
                                                    .into(imageView);

                                        } else if( !TextUtils.isEmpty(htmlUrl) ){
                                            // Both HTML branches hide the headline here. The later
                                            // setText does not change visibility, so a Headline
                                            // asset stays hidden in HTML mode.
                                            imageView.setVisibility(View.GONE);
                                            headline.setVisibility(View.GONE);
                                            adView.setAssetName("html_url");

                                            // Load the html/javascript content, with possibility to open links in the default browser instead of the WebView
                                            webView.loadUrl(htmlUrl);

                                        } else if( !TextUtils.isEmpty(html) ) {

                                            imageView.setVisibility(View.GONE);
                                            headline.setVisibility(View.GONE);
                                            adView.setAssetName("html");

                                            // Load the html/javascript content, with possibility to open links in the default browser instead of the WebView
                                            webView.loadData(html, "text/html", "UTF-8");

                                        } else {
                                            // No usable asset: the card listener is told of an
                                            // internal error, which hides the card. The return
                                            // also skips the headline and the SUCCESS tag.
                                            L.d(TAG, "No image matching orientation and size");
                                            if (adListener != null) {
                                                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                                            }
                                            return;
                                        }

                                        if( !TextUtils.isEmpty(ad.getText("Headline")) ){
                                            headline.setText(ad.getText("Headline"));
                                        } else {
                                            headline.setVisibility(View.GONE);
                                        }

                                        // The tag is set before onAdLoaded, so the card is already
                                        // marked when the listener makes it visible.
                                        adView.setTag("SUCCESS");
                                        if (adListener != null) {
                                            adListener.onAdLoaded();
                                        }
                                    }
                                },
                                null)
                        .withAdListener(createAdListener())
                        .withNativeAdOptions(
                                new NativeAdOptions.Builder()
                                        .setReturnUrlsForImageAssets(true)
                                        .build())
                        .build();

        PublisherAdRequest.Builder publisherBuilder = new PublisherAdRequest.Builder();

        if (resources.getBoolean(R.bool.use_regionalised_dfp_in_kiosk) ){

            // Split the selected kiosk's first title at the first slash into issue and folder id targeting

            String folder = UserConfig.getTitles(UserConfig.getSelectedKiosk())[0];
            int firstSlash = folder.indexOf("/");
            if( firstSlash >= 0 ){
                String fDate = folder.substring(0, firstSlash);
                String fId = folder.substring(firstSlash + 1);

                publisherBuilder.addCustomTargeting(ISSUE, fDate);
                publisherBuilder.addCustomTargeting(FOLDERID, fId);
            }
        }

        // With tracking disabled, the AdMob extras bundle sets "npa" to "1", which asks for
        // non-personalized ads.
        if( !AppPrefs.Companion.instance().getTrackingEnabled() ) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            publisherBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        adLoader.loadAd(publisherBuilder.build());

    }

    /**
     * JavaScript is enabled, and every link the page follows is handed to openLink. Returning true
     * keeps the WebView itself from navigating.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(view.getContext(), url);
                return true;
            }

        });

        // With logging on, this client replaces the plain WebChromeClient set above, so page
        // console messages reach the app log.
        if (L.isLog()) {
            webView.setWebChromeClient(new WebChromeClient() {
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    L.d(TAG, cm.message() + " -- From line "
                            + cm.lineNumber() + " of "
                            + cm.sourceId());
                    return true;
                }
            });
        }

        // Remote WebView debugging is switched on only for debug builds on KitKat or later, where
        // the API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Application.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }


    }

}
