/*
 * Runs the kiosk start screen. It reads this kiosk's entry from the navigation config and loads
 * provisionals plus optional extras (narrated articles, videos, RSS, a demo issue) through RxJava
 * chains. The results go either into a pager adapter or into a single grid or title fragment.
 * Scroll callbacks from the kiosk fragments move a parallax top photo and a header container.
 * Their offset, height and transparency live in fields, and these switch the toolbar and status
 * bar between transparent and solid. onCreate must call initVariables before loadConfig or any
 * loading, because that call resolves the views and the config that everything else reads.
 */
package com.velrotor.reader.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.device.yearclass.YearClass;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.Keys;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.base.model.templatepackage.TemplateManifest;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.parser.FullRSSParser;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.ArticleDataHolder;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.android.AppConfigExtensionsKt;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.layout.SlidingTabLayout;
import com.velrotor.reader.model.network.UpdateTeasersAndCatalogTask;
import com.velrotor.reader.receivers.CloudMessagingUtilities;
import com.velrotor.reader.ui.kioskcontent.IKioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentPagerAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;
import com.velrotor.reader.ui.kioskcontent.KioskTitleFragment;
import com.velrotor.reader.utilities.AdUtility;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.HackyViewPager;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.inject.Inject;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main kiosk screen, hosting the kiosk content for the user.
 */
public class KioskActivity extends BaseActivity implements RegionPickerFragment.RegionPickerCallBack,
        SlidingTabLayout.SlidingTabLayoutPageOffsetListener,
        KioskFragment.OnScrolledListener {
    private static final String logTag = KioskActivity.class.getSimpleName();

    /**
     * Bundle keys written by onSaveInstanceState. onCreate honours the keep-adapter flag only when
     * the save time stored under KIOSK_SAVE_STATE_TIME is less than ten seconds old.
     */
    public static final String KIOSK_VIEW_PAGER_POSITION = "kiosk_view_pager_position";
    public static final String KIOSK_KEEP_ADAPTER_STATE = "kiosk_keep_adapter_state";
    public static final String KIOSK_SAVE_STATE_TIME = "kiosk_save_state_time";
    /**
     * Preference that defaults to true. onCreate clears it the first time the start kiosk opens
     * with a region picker, so the picker page is forced only once.
     */
    public static final String KIOSK_FIRST_START_SHOW_REGION_PICKER = "com.velrotor.areader.show.region.picker.first.start";
    public static final String KIOSK_SAVE_SOLID_TOOLBAR_STATE = "com.velrotor.areader.show.solid.toolbar";

    public static final int TOP_PHOTO_FULLSCREEN_DURATION = 300;
    public static final int TOP_PHOTO_ANIMATION_DURATION = 200;

    public static final String SUPPORTS_LOGIN = "com.velrotor.areader.kiosk.supports_login";
    public static final String SUPPORTS_SUBSCRIPTION_NUMBER = "com.velrotor.areader.kiosk.supports_subscription_number";
    public static final String SUPPORTS_BUY = "com.velrotor.areader.kiosk.supports_buy";
    public static final String SUPPORTS_VOUCHER = "com.velrotor.areader.kiosk.supports_voucher";

    /**
     * Codes emitted by the loading Singles, with 0 meaning "nothing new". executeLoadKioskData
     * drops the zeros and collects the rest into a list. showRefreshDataSnackbar then picks its
     * message with exact contains checks, so a combined value such as 6 matches none of them and
     * gets the generic text.
     */
    public static final int NEW_PROVISIONAL = 0x01;
    public static final int NEW_TEASER_CONTENT = 0x02;
    public static final int NEW_VIDEO_CONTENT = 0x04;
    public static final int NEW_RSS_CONTENT = 0x08;

    /**
     * Request codes passed to startActivityForResult. RC_VIEW_SPREAD has the same value as
     * RC_VIEW_RSS, so onActivityResult treats a result for either one as an RSS return and
     * refreshes both article and RSS teasers.
     */
    public static final int RC_VIEW_ARTICLE = 1002;
    public static final int RC_VIEW_RSS = 1003;
    public static final int RC_VIEW_SPREAD = 1003;

    protected Toolbar mToolBar;
    protected RelativeLayout mHeaderContainer;
    protected SlidingTabLayout mSlidingTabs;
    private HackyViewPager viewPager;
    protected KioskFragmentAdapter mPagerAdapter;
    /**
     * Page currently shown by the pager. It is restored from saved state or UserConfig, updated by
     * the page change listener and read by scrollContent to ignore scrolls from other pages.
     */
    protected int mViewPagerPosition = 0;
    private ProgressBar progressBar;
    private ImageView topPhotoImage;
    private FrameLayout topPhotoContainer;

    /**
     * Resting height of the top photo container, computed in onCreate as screen height divided by
     * an integer resource.
     */
    private int topPhotoHeight;
    /**
     * Scroll position of the top photo; it is never positive. The container is translated by 0.8
     * of this value, so scrolling the kiosk by 100 px gives -100 here and a translation of -80 px,
     * making the photo move slower than the content.
     */
    private int topPhotoScrollOffset = 0;

    /**
     * Created once in setupHeaderItem with scale first and translation second. A non-null value
     * means the photo animation was already set up, and later images only resume it.
     */
    private Matrix topPhotoMatrix;
    private String topPhotoUrl;
    private RectF topPhotoBounds = new RectF();
    /**
     * Placeholder value; initVariables overwrites it with the product of two resource factors.
     */
    private float topPhotoScale = 2f;
    private float topPhotoTranslationY;
    /**
     * When true, onCreate starts the photo container at full screen height, and setupHeaderItem
     * shrinks it to topPhotoHeight 300 ms after an image arrives.
     */
    private boolean animateTopPhotoHeight = false;

    // Animators
    private ValueAnimator topPhotoAnimator;
    /**
     * One shared animator for the header background alpha. Both fade methods cancel a running
     * instance first, so a fade-in and a fade-out never write the alpha at the same time.
     */
    protected ValueAnimator mToolbarColorAnimator;

    protected boolean mIsSectionsUnderCoverCard;
    protected boolean mKioskUseGridLayout;
    protected boolean mHasRegionPicker;
    protected boolean mShowAudioTab;
    protected boolean mHasTeasers;
    /**
     * These start as empty immutable lists so size and isEmpty checks work before the first load.
     * Loads replace the lists wholesale instead of adding to them.
     */
    protected List<ProvisionalItem> mListOfProvisionals = Collections.emptyList();
    protected ProvisionalItem mDemoProvisional = null;
    protected List<FullRSS> mRssItems = Collections.emptyList();
    protected List<YoutubeContentItem> mYouTubeItems = Collections.emptyList();

    /**
     * Distance from the top of the screen to the first kiosk item. setHeaderContainerHeight uses
     * it as the upper bound for the header height. It starts from a dimension resource and is
     * reset to the toolbar plus tab height in grid and title modes.
     */
    protected int mOffSetToFirstKioskItem;
    /**
     * True while the header shows the transparent style over the photo. animateTransparentToolbar
     * and scrollHeaderContent set it, and animateShowToolbarAlpha and scrollHeaderContent clear
     * it. It is saved and restored across recreation.
     */
    protected boolean mHeaderContainerIsTransparent = true;
    /**
     * Guards the status bar transitions. setOpaqueStatusBar acts only while this is true and then
     * clears it. setTransparentStatusBar acts only while it is false and then sets it. Each switch
     * therefore runs once however often scroll events repeat it.
     */
    private boolean statusBarOpaque = true;
    protected int mStatusBarHeight;
    /**
     * Vertical translation of the header container. scrollHeaderContent keeps it between minus the
     * header height and 0, and animateShowToolbarTranslation animates it back to 0.
     */
    protected int mHeaderContainerTranslation = 0;
    public String mId;
    protected JSONObject mConfig;
    /**
     * Titles shown in the kiosk. onCreate loads them from UserConfig, and executeLoadKioskData
     * replaces them with the selected region's titles when a region exists.
     */
    protected String[] mTitles;
    protected boolean mInitialToolbarVisibility = false;
    protected Snackbar mRefreshSnackbar;
    protected final Handler mHandler = new Handler();
    /**
     * onResume reads the status of this task to decide whether to reload; a null task counts as
     * FINISHED. cancelLoadTask cancels it in onStop.
     */
    protected AsyncTask<Void, Void, Integer> mLoadDataTask;

    /**
     * Static, so every instance shares the last display size measured in initVariables.
     * moveTopImage and the empty-state padding read it.
     */
    private static int screenWidth;
    private static int screenHeight;
    protected static int mAnimationDuration;

    /**
     * Set by onSaveInstanceState and read and reset by onDestroy. It tells a destroy after a state
     * save apart from one without.
     */
    private boolean instanceStateSaved;
    /**
     * True only when restoring from a save under ten seconds old. bindAdapter consumes it once so
     * that only the first adapter after recreation restores fragment state.
     */
    private boolean keepAdapterState;
    private boolean animationEnabled;
    private AsyncTask pushTask;
    private AsyncTask adsTask;
    /**
     * Set by connectCredentialsClient so that onConnected requests credentials only when asked.
     * Cleared once the request result arrives.
     */
    private boolean awaitingCredentials;

    @Inject
    TeaserRepository teaserRepository;

    @Inject
    AudioRepository audioRepository;

    private BroadcastReceiver powerSaveReceiver;

    private Disposable kioskDisposable;

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_start";
    }

    /**
     * Creates the receiver in every case but registers it only on Lollipop and newer. onDestroy
     * unregisters under the same version check. The receiver asks PowerManager for the current
     * mode instead of reading the broadcast extras.
     */
    private void registerPowerSaveReceiver() {
        powerSaveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                L.d(logTag, "Power save mode changed");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!((PowerManager) getSystemService(Context.POWER_SERVICE)).isPowerSaveMode()) {
                        startTopPhotoAnimation();
                    } else {
                        stopTopPhotoAnimation();
                    }
                }
            }
        };

        // Monitor for changes in power save mode to stop the top photo animation while it is enabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerReceiver(powerSaveReceiver, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        }
    }

    /**
     * Requires mConfig from initVariables. The toolbar title falls back from toolbar_title to
     * title, then to an empty string. Each supports_* flag falls back to a boolean resource when
     * the key is missing.
     */
    private void loadConfig() {
        setTitle(mConfig.optString("toolbar_title", mConfig.optString("title")));
        // Only the presence of the key matters, so even an empty regions array enables the region
        // picker logic.
        mHasRegionPicker = mConfig.has("regions");
        mKioskUseGridLayout = mConfig.optBoolean("grid_layout");
        mIsSectionsUnderCoverCard = mConfig.optBoolean(
                "show_sections_under_cover_card",
                appResources.getBoolean(R.bool.show_sections_under_cover_card));

        mSupportsLogin = mConfig.optBoolean("supports_login", appResources.getBoolean(R.bool.loginbuy_show_login_tab));
        mSupportsSubscriptionNumber = mConfig.optBoolean("supports_subscription_number", appResources.getBoolean(R.bool.loginbuy_show_subscription_tab));
        mSupportsBuy = mConfig.optBoolean("supports_buy", appResources.getBoolean(R.bool.loginbuy_show_buy_tab));
        mSupportsVoucher = mConfig.optBoolean("supports_voucher", appResources.getBoolean(R.bool.loginbuy_show_voucher_tab));
    }

    /**
     * Always emits 0, so the result never passes the filter in executeLoadKioskData; the only
     * effect is setting mDemoProvisional. An empty demo title or an already downloaded demo skips
     * the network call. An empty provisional list from the repository leaves the field unchanged.
     */
    private Single<Integer> loadDemoProvisional() {
        boolean hasTomorrowProvisionalBeenLoaded = ReaderPreferenceUtilities.getPreferenceBoolean("has_demo_catalog_been_downloaded", false);
        if (!hasTomorrowProvisionalBeenLoaded) {
            String demoTitle = mConfig.optString("demo_title", appResources.getString(R.string.demo_title));
            if (demoTitle.isEmpty()) {
                return Single.just(0);
            } else {
                return kioskRepository.getDemoProvisional(demoTitle)
                        .map(kt -> {
                            List<ProvisionalItem> provisionalItems = kt.getProvisionalItems();
                            if (provisionalItems.size() > 0) {
                                mDemoProvisional = provisionalItems.get(0);
                            }
                            return 0;
                        });
            }
        } else {
            return Single.just(0);
        }
    }

    /**
     * Two modes. related_only asks for items related to mTitles by the configured tags. Otherwise
     * it asks for "tomorrow" provisionals with an archive size from count, which is 0 when the key
     * is absent.
     */
    private Single<ProvisionalKt> loadProvisionals() {
        if (mConfig.optBoolean("related_only")) {
            return kioskRepository.getRelated(mTitles, mConfig.optString("related_tags"),
                    mConfig.optString("related_match_tags"),
                    mConfig.optString("related_tags_mode"));
        } else {
            int numberOfArchiveItems = mConfig.optInt("count");
            return kioskRepository.getProvisionals(mTitles, "tomorrow", numberOfArchiveItems);
        }
    }

    /**
     * Any one of three sources turns RSS cards on, checked in this order: the show_rss flag
     * (defaulting to a resource), a tab of this kiosk with show_rss, or a tab of the selected
     * region with show_rss.
     */
    private boolean shouldShowRssCards() {
        boolean showRssCards = mConfig.optBoolean(
                "show_rss", appResources.getBoolean(R.bool.show_rss_cards_in_kiosk));
        if (showRssCards) {
            return true;
        }
        if (hasRssTab(mConfig)) {
            return true;
        }
        JSONObject selectedRegionJson = getSelectedRegion();
        return (selectedRegionJson != null && hasRssTab(selectedRegionJson));
    }

    /**
     * Returns true as soon as one tab object has show_rss set. Non-object entries are skipped, and
     * a missing or empty tabs array yields false.
     */
    private boolean hasRssTab(JSONObject config) {
        JSONArray tabs = config.optJSONArray("tabs");
        if (tabs != null && tabs.length() > 0) {
            for (int i = 0; i < tabs.length(); i++) {
                JSONObject tab = tabs.optJSONObject(i);
                if (tab != null && tab.optBoolean("show_rss")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when there is no regions array, when no region id greater than 0 is saved for
     * this kiosk, or when no entry has that id. For example, a saved id of 3 with region ids 1 and
     * 3 returns the second object.
     */
    public JSONObject getSelectedRegion() {
        JSONArray regionsJson = mConfig.optJSONArray("regions");
        if (regionsJson != null && regionsJson.length() > 0) {
            int selectedRegionId = UserConfig.getSelectedRegion(mConfig.optString("id"));
            // A saved id of 0 or less counts as "no selection", which lets verifySelectedRegion
            // pick a default.
            if (selectedRegionId > 0) {
                for (int i = 0; i < regionsJson.length(); i++) {
                    JSONObject region = regionsJson.optJSONObject(i);
                    if (region != null && selectedRegionId == region.optInt("id")) {
                        return region;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs the parser synchronously on the subscribing thread, which is the io scheduler in
     * executeLoadKioskData. An IOException reaches that chain's error handler, which shows the
     * network error dialog. When RSS cards are off, the held items are cleared and 0 is emitted.
     */
    protected Single<Integer> getRssLoadingTaskRx() {
        return Single.create(emitter -> {
            List<FullRSS> fullRSSItems;
            if (!shouldShowRssCards()) {
                mRssItems = Collections.emptyList();
                emitter.onSuccess(0);
                return;
            }
            try {
                FullRSSParser parser = FullRSS.getFullRSSItems();
                fullRSSItems = parser.getFullRSSItems();

                // New rss items are loaded.
                if (mRssItems.size() < fullRSSItems.size() ||
                        fullRSSItems.size() > 0 && mRssItems.size() > 0 &&
                                !fullRSSItems.get(0).getGUID().equals(mRssItems.get(0).getGUID())) {

                    // Reached when the new feed is longer, or when both lists are non-empty and
                    // the first GUID differs. For example, 10 items before and 10 now with a new
                    // first GUID counts as new, while 8 items now with the same first GUID does
                    // not.
                    L.d(logTag, "Found new RSS items, was: " + mRssItems.size()
                            + ", now: " + fullRSSItems.size());
                    if (fullRSSItems.size() > 0 && mRssItems.size() > 0) {
                        L.d(logTag, "Found new RSS items," +
                                " first item was: " + mRssItems.get(0).getGUID() +
                                ", now: " + fullRSSItems.get(0).getGUID());
                    }
                    // The list is replaced before saving so the adapter built afterwards sees it.
                    // After emitting NEW_RSS_CONTENT, the trailing onSuccess(0) has no effect
                    // because a Single delivers only its first result.
                    mRssItems = fullRSSItems;
                    saveRssItems(parser);
                    emitter.onSuccess(NEW_RSS_CONTENT);
                }
            } catch (IOException e) {
                L.d(logTag, "IOException: " + e.getMessage(), e);
                emitter.onError(e);
                return;
            }
            emitter.onSuccess(0);
        });
    }

    /**
     * Writes the parsed feed to storage on the thread pool without blocking the emitter. Storage
     * failures are only logged and do not change the NEW_RSS_CONTENT result already emitted.
     */
    private void saveRssItems(FullRSSParser parser) throws IOException {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FullRSS.saveRSSItemsToStorage(parser);
                } catch (IOException e) {
                    L.e(logTag, e.getMessage(), e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Emits NEW_VIDEO_CONTENT when the loader returns items and either none were held before or
     * the first video id changed. An empty result keeps the previous items and emits 0.
     */
    protected Single<Integer> getYoutubeLoadingTaskRx() {
        return Single.create(emitter -> {
            YoutubeContentLoader loader = new YoutubeContentLoader();
            ArrayList<YoutubeContentItem> youTubeItems = loader.getYouTubeItems(null);
            if (youTubeItems.size() > 0 && (
                    mYouTubeItems.size() == 0 ||
                            !youTubeItems.get(0).getVideoId().equals(mYouTubeItems.get(0).getVideoId()))) {
                L.d(logTag, "Found new YouTube items, was: " + mYouTubeItems.size() + ", now: " + youTubeItems.size());
                mYouTubeItems = youTubeItems;
                emitter.onSuccess(NEW_VIDEO_CONTENT);
            }
            emitter.onSuccess(0);
        });
    }

    /**
     * Shows the single-fragment placeholder instead of the pager and tabs. The tabs are hidden
     * before mOffSetToFirstKioskItem is computed so that getToolbarAndTabHeight leaves out the tab
     * height.
     */
    protected void createTitleKioskFragment() {
        View kioskPlaceholder = findViewById(R.id.kiosk_fragment_placeholder);
        if (kioskPlaceholder != null) {
            kioskPlaceholder.setVisibility(View.VISIBLE);
        }
        viewPager.setVisibility(View.GONE);
        mSlidingTabs.setVisibility(View.GONE);
        mOffSetToFirstKioskItem = getToolbarAndTabHeight();

        // The tag lookup prevents adding a second fragment when the fragment manager has already
        // restored one after recreation.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("com.velrotor.areader.KIOSK_FRAGMENT_TAG");
        if (fragment == null) {
            KioskTitleFragment kioskTitleFragment = getKioskTitleFragment(
                    createKioskTitleFragmentBundle(
                            mTitles,
                            mIsSectionsUnderCoverCard,
                            0));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.kiosk_fragment_placeholder, kioskTitleFragment,
                            "com.velrotor.areader.KIOSK_FRAGMENT_TAG")
                    .commit();
        }
    }

    @NonNull
    protected KioskTitleFragment getKioskTitleFragment(Bundle bundle) {
        return KioskTitleFragment.newInstance(bundle);
    }

    /**
     * The position argument is fixed at 0 by the callers here. The cover image flag has no
     * fallback, so it is false when load_cover_image_on_tab_selection is missing.
     */
    protected Bundle createKioskTitleFragmentBundle(String[] titles,
                                                     boolean isSectionsUnderCoverCard,
                                                     int position) {
        Bundle args = new Bundle();
        args.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        args.putBoolean("extra_load_cover_image_on_tab_selection",
                mConfig.optBoolean("load_cover_image_on_tab_selection"));
        args.putBoolean("com.velrotor.areader.sections_under_cover_card",
                isSectionsUnderCoverCard);
        args.putInt("extra_position", position);
        return args;
    }


    /**
     * Loads provisionals off the main thread and swaps in the grid fragment only when the list is
     * non-empty. An empty list or any error shows the empty-state watermark instead. doFinally
     * hides the spinner that onCreate turned on, on both paths.
     */
    protected void createGridKioskFragment() {
        loadProvisionals()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> setSpinnerState(false))
                .subscribe(kt -> {
                    List<ProvisionalItem> provisionalItems = kt.getProvisionalItems();
                    if (provisionalItems.size() > 0) {
                        try {
                            View kioskPlaceholder = findViewById(R.id.kiosk_fragment_placeholder);
                            if (kioskPlaceholder != null) {
                                kioskPlaceholder.setVisibility(View.VISIBLE);
                            }
                            viewPager.setVisibility(View.GONE);
                            mSlidingTabs.setVisibility(View.GONE);
                            // Tabs must be GONE before this call so the offset covers only the
                            // toolbar and status bar.
                            mOffSetToFirstKioskItem = getToolbarAndTabHeight();

                            Fragment fragment = getSupportFragmentManager().findFragmentByTag("com.velrotor.areader.KIOSK_FRAGMENT_TAG");
                            if (fragment == null) {
                                KioskGridFragment kioskGridFragment = getKioskGridFragment(
                                        createKioskGridFragmentBundle(
                                                mTitles,
                                                provisionalItems,
                                                mConfig.optBoolean("archive", appResources.getBoolean(R.bool.archive)),
                                                mDemoProvisional,
                                                mIsSectionsUnderCoverCard,
                                                0));
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.kiosk_fragment_placeholder,
                                                kioskGridFragment,
                                                "com.velrotor.areader.KIOSK_FRAGMENT_TAG")
                                        .commit();
                            }
                        } catch (IllegalStateException e) {
                            // Committing after the activity saved its state throws
                            // IllegalStateException; it is logged and the fragment is not added.
                            L.w(logTag, e.getMessage(), e);
                        }
                    } else {
                        showEmptyStateWaterMark();
                    }

                }, e -> showEmptyStateWaterMark());
    }

    @NonNull
    protected KioskGridFragment getKioskGridFragment(Bundle bundle) {
        return KioskGridFragment.newInstance(bundle);
    }

    /**
     * The provisional list is copied into an ArrayList because putSerializable needs a
     * Serializable value. A null list leaves the key out. Unlike the title bundle, the cover image
     * flag defaults to the grid_layout setting.
     */
    protected Bundle createKioskGridFragmentBundle(String[] titles,
                                                    List<ProvisionalItem>provisionals,
                                                    boolean enableArchive, ProvisionalItem demoProvisional,
                                                    boolean isSectionsUnderCoverCard, int position) {
        Bundle args = new Bundle();
        args.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        args.putSerializable("com.velrotor.areader.kiosk_demo_provisional", demoProvisional);
        args.putBoolean("com.velrotor.areader.enable_archive", enableArchive);
        args.putBoolean("extra_load_cover_image_on_tab_selection",
                mConfig.optBoolean("load_cover_image_on_tab_selection", mConfig.optBoolean("grid_layout")));
        args.putBoolean("com.velrotor.areader.sections_under_cover_card",
                isSectionsUnderCoverCard);
        args.putInt("extra_position", position);
        if (provisionals != null) {
            args.putSerializable("com.velrotor.reader.archive_kiosk_fragment_provisional_list",
                    new ArrayList<>(provisionals));
        }
        return args;
    }

    /**
     * Runs only outside the mobile edition, where the title is meant to be hidden. One Animation
     * instance drives every TextView child of the toolbar. When it ends, all of them are set
     * INVISIBLE so they stay hidden after the alpha effect ends.
     */
    protected void fadeoutActionbarTitle() {
        if (!Application.isMobileEdition()) {
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(400);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation arg0) {
                    setActionbarTitleVisibility(false);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }
            });

            for (int i = 0; i < mToolBar.getChildCount(); i++) {
                if (mToolBar.getChildAt(i) instanceof TextView) {
                    mToolBar.getChildAt(i).startAnimation(fadeOut);
                }
            }
        }
    }

    protected String getPushNotificationTitles() {
        return StringHelper.join(UserConfig.getAllTitles(), ",");
    }

    /**
     * Stores the joined title list first so the preference is set even without a push registration
     * id. A previous send task is cancelled without interruption, so a send that has already
     * started still finishes. The check inside only skips tasks cancelled before they run.
     */
    protected void registerPushNotificationTitles() {
        ReaderPreferenceUtilities.setPreferenceValue("push_titles", getPushNotificationTitles());
        final String registrationId = CloudMessagingUtilities.getRegistrationId();
        if (!TextUtils.isEmpty(registrationId)) {
            if (pushTask != null) {
                pushTask.cancel(false);
            }
            pushTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (!isCancelled() && !isFinishingOrDestroyed()) {
                        CloudMessagingUtilities.sendRegisterNotification(registrationId);
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * The flag must be set before connecting so onConnected knows a request is wanted. If the
     * client is already connected, onConnected is called directly with a null bundle.
     */
    private void connectCredentialsClient() {
        awaitingCredentials = true;
        if (!mCredentialsClient.isConnected()) {
            mCredentialsClient.connect();
        } else {
            onConnected(null);
        }
    }

    /**
     * Runs only when demo issues are on and the demo flag is not yet set. It sets the flag and
     * rebuilds the adapter. A second call is a no-op, and executeLoadKioskData stops loading the
     * demo from then on.
     */
    protected void hideDemoCard() {
        String preference = "has_demo_catalog_been_downloaded";
        if (mConfig.optBoolean("demo_issue", appResources.getBoolean(R.bool.demo_issue)) && !ReaderPreferenceUtilities.getPreferenceBoolean(preference)) {
            ReaderPreferenceUtilities.applyPreferenceValue(preference, true);
            recreateAdapter(false);
        }
    }

    /**
     * An offset at or below minus topPhotoHeight means the photo has scrolled fully out of view.
     * With a height of 400, an offset of -400 shows the toolbar and -300 does not.
     */
    public void animateShowToolbarIfNotShowingTopPhoto() {
        if (topPhotoScrollOffset <= -topPhotoHeight) {
            animateShowToolbar();
        }
    }

    public void setActionbarTitleVisibility(boolean visible) {
        for (int i = 0; i < mToolBar.getChildCount(); i++) {
            if (mToolBar.getChildAt(i) instanceof TextView) {
                mToolBar.getChildAt(i).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Fades the existing header background from opaque to clear over 250 ms. The flag is set at
     * once rather than at the end of the animation, so scroll handling sees the new state during
     * the fade.
     */
    protected void animateTransparentToolbar() {
        if (mToolbarColorAnimator != null && mToolbarColorAnimator.isRunning()) {
            mToolbarColorAnimator.cancel();
        }

        mToolbarColorAnimator = ValueAnimator.ofInt(255, 0);
        mToolbarColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer) animation.getAnimatedValue();
                mHeaderContainer.getBackground().setAlpha(alpha);
            }
        });
        mToolbarColorAnimator.setDuration(250);
        mToolbarColorAnimator.start();
        mHeaderContainerIsTransparent = true;
        setTransparentStatusBar();
    }

    /**
     * On Lollipop and newer the colour is animated. On KitKat the translucent status flag is set.
     * On older versions nothing happens and the guard flag stays false.
     */
    protected void setTransparentStatusBar() {
        if (!statusBarOpaque) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UIHelper.animateStatusBarColor(getWindow(), R.color.theme_primary_dark, R.color.invincible);
                statusBarOpaque = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                if (window != null) {
                    window.setFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    statusBarOpaque = true;
                }
            }
        }
    }

    /**
     * Replaces the background with the theme colour at alpha 0 before fading in, so the fade
     * starts from invisible even if the previous drawable differed. Does nothing when the header
     * is already solid.
     */
    public void animateShowToolbarAlpha() {
        if (mHeaderContainerIsTransparent) {
            if (mToolbarColorAnimator != null && mToolbarColorAnimator.isRunning()) {
                mToolbarColorAnimator.cancel();
            }
            mHeaderContainer.setBackgroundColor(appResources.getColor(R.color.theme_primary));
            mHeaderContainer.getBackground().setAlpha(0);
            mToolbarColorAnimator = ValueAnimator.ofInt(0, 255);
            mToolbarColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int alpha = (Integer) animation.getAnimatedValue();
                    mHeaderContainer.getBackground().setAlpha(alpha);
                }
            });
            mToolbarColorAnimator.setDuration(250);
            mToolbarColorAnimator.start();
            mHeaderContainerIsTransparent = false;
            setActionbarTitleVisibility(true);
        }
    }

    /**
     * Mirror of setTransparentStatusBar. Lollipop animates to the dark theme colour, KitKat clears
     * the translucent flag, and older versions are left unchanged.
     */
    protected void setOpaqueStatusBar() {
        if (statusBarOpaque) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UIHelper.animateStatusBarColor(getWindow(), R.color.invincible, R.color.theme_primary_dark);
                statusBarOpaque = false;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    statusBarOpaque = false;
                }
            }
        }
    }

    /**
     * Writes the field on every frame, so a scroll that arrives during the animation continues
     * from the current translation instead of a stale value.
     */
    public void animateShowToolbarTranslation() {
        if (mHeaderContainerTranslation != 0) {
            ValueAnimator animator = ValueAnimator.ofInt(mHeaderContainerTranslation, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mHeaderContainerTranslation = (Integer) animation.getAnimatedValue();
                    mHeaderContainer.setTranslationY(mHeaderContainerTranslation);
                }
            });
            animator.setDuration(250);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    public void animateShowToolbar() {
        animateShowToolbarAlpha();
        animateShowToolbarTranslation();
    }

    /**
     * Animates toward mOffSetToFirstKioskItem over 250 ms. Every frame goes through
     * setHeaderContainerHeight, so grid mode still pins the header to the toolbar height.
     */
    protected void animateHeaderContainerHeight() {
        int currentHeight = mHeaderContainer.getHeight();
        int targetHeight = mOffSetToFirstKioskItem;
        if (currentHeight != targetHeight) {
            ValueAnimator animator = ValueAnimator.ofInt(currentHeight, targetHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (Integer) animation.getAnimatedValue();
                    setHeaderContainerHeight(height);
                }
            });
            animator.setDuration(250);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    /**
     * Shrinks or grows the photo container to topPhotoHeight over 200 ms, and skips the animation
     * when the height already matches.
     */
    protected void animateTopPhotoHeight() {
        int currentHeight = topPhotoContainer.getHeight();
        int targetHeight = topPhotoHeight;
        if (currentHeight != targetHeight) {
            ValueAnimator animator = ValueAnimator.ofInt(currentHeight, targetHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (Integer) animation.getAnimatedValue();
                    setTopPhotoHeight(height);
                }
            });
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    /**
     * Resets the header and photo when a kiosk page is selected. The header height and translation
     * are animated back, and the photo is animated from its offset to 0. If the header is solid
     * and the page is scrollable, it fades back to the transparent style.
     */
    public void animateHeaderViewsOnKioskSelection(boolean scrollable) {
        animateHeaderContainerHeight(); // Restore an expanded header
        animateShowToolbarTranslation(); // Show the toolbar
        if (topPhotoScrollOffset != 0) {
            if (!mHeaderContainerIsTransparent) {
                // With a solid header, the photo is first placed so its bottom meets the header's
                // bottom. With a photo height of 600 and a header of 200, the offset becomes -400
                // and the translation -320.
                topPhotoScrollOffset = -(topPhotoHeight - mHeaderContainer.getHeight());
                topPhotoContainer.setTranslationY(topPhotoScrollOffset * 0.8f);
            } else {
                // With a transparent header, an offset beyond the full photo height is clamped to
                // the height so the slide-in starts just off screen.
                if (topPhotoScrollOffset < -topPhotoHeight) {
                    topPhotoScrollOffset = -topPhotoHeight;
                    topPhotoContainer.setTranslationY(topPhotoScrollOffset * 0.8f);
                }
            }
            ValueAnimator animator = ValueAnimator.ofInt(topPhotoScrollOffset, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    topPhotoScrollOffset = (Integer) animation.getAnimatedValue();
                    topPhotoContainer.setTranslationY(topPhotoScrollOffset * 0.8f);
                }
            });
            animator.setDuration(250);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
        if (!mHeaderContainerIsTransparent && scrollable) {
            animateTransparentToolbar();
            fadeoutActionbarTitle();
        }
    }

    /**
     * Loads the provisionals and the further kiosk content (narrated articles, videos, RSS, demo issue),
     * then creates the adapter or offers a refresh when new data is found.
     */
    protected void executeLoadKioskData(boolean smoothScrollToCurrentItem, boolean autoRefresh, boolean refreshRegionContent) {
        // Disposes any running load so only one chain writes the shared fields. Region
        // verification runs only when the caller asks for it. The tab position comes from
        // UserConfig, with the current position as the default.
        if (kioskDisposable != null && !kioskDisposable.isDisposed()) {
            kioskDisposable.dispose();
        }
        L.d(logTag, "executeLoadKioskData, smoothScrollToCurrentItem=" + smoothScrollToCurrentItem + ", autoRefresh=" + autoRefresh + ", refreshRegionContent=" + refreshRegionContent);
        if (mHasRegionPicker && refreshRegionContent) {
            verifySelectedRegion();
        }
        mViewPagerPosition = UserConfig.getSelectedTab(getKioskId(), mViewPagerPosition);

        // Override titles and toolbar title with the ones chosen in region picker
        try {
            // Region titles override the kiosk titles before loading. The toolbar title is posted
            // through the main handler. Any failure here shows the network error dialog and stops
            // the load.
            JSONObject regionInfo = getSelectedRegion();
            if (regionInfo != null) {
                mTitles = JSONHelper.toStringArray(regionInfo.optJSONArray("titles"));
                final String title = regionInfo.optString("title");
                mHandler.post(() -> {
                    KioskActivity.this.setTitle(title);
                });
            }
        } catch (Exception e) {
            L.d(logTag, "IOException: " + e.getMessage(), e);
            showErrorDialog(R.string.network_error);
            return;
        }

        // loadProvisionals runs on io. flatMapPublisher then builds a Flowable of result codes
        // whose tasks run one after another through concatWith. Zero codes are filtered out and
        // the rest collected. flatMapCompletable runs on io as well, which is why recreateAdapter
        // and the watermark switch to the UI thread themselves.
        kioskDisposable = loadProvisionals()
                .compose(bindToLifecycle())
                .flatMapPublisher(kt -> {
                    List<ProvisionalItem> provisionalItems = kt.getProvisionalItems();
                    Flowable<Integer> loadingTasks = Flowable.empty();
                    // The stored list changes only when the new one counts as new, so an empty or
                    // unchanged result keeps what the adapter shows.
                    if (hasNewProvisionals(provisionalItems)) {
                        loadingTasks = loadingTasks.concatWith(Single.just(NEW_PROVISIONAL));
                        mListOfProvisionals = provisionalItems;
                    }
                    if (!mListOfProvisionals.isEmpty()) {
                        ProvisionalItem provisional = mListOfProvisionals.get(0);
                        // This branch only ever sets mHasTeasers to true, when the first or second
                        // provisional has imported articles; newRegionSelected clears it.
                        if (mConfig.optBoolean(
                                "show_teaser_cards",
                                appResources.getBoolean(R.bool.use_teaser_cards_in_kiosk))) {
                            if (provisional.isArticlesImported()) {
                                mHasTeasers = true;
                            }
                            else if (mListOfProvisionals.size() > 1 && mListOfProvisionals.get(1).isArticlesImported()) {
                                mHasTeasers = true;
                            }
                        }

                        // Adds a Completable that emits no code. It only sets mShowAudioTab and
                        // delays the following tasks until it completes.
                        if (appResources.getBoolean(R.bool.enable_narrated_articles)) {
                            loadingTasks = loadingTasks.concatWith(loadNarratedArticles(provisional));
                        }
                    }
                    // Videos default to on when the playlist id resource is non-empty, and the
                    // show_video key overrides that.
                    if (mConfig.optBoolean("show_video", !TextUtils.isEmpty(appResources.getString(R.string.youtube_playlist_id)))) {
                        loadingTasks = loadingTasks.concatWith(getYoutubeLoadingTaskRx());
                    }
                    if (appResources.getBoolean(R.bool.rss_enabled)) {
                        loadingTasks = loadingTasks.concatWith(getRssLoadingTaskRx());
                    }
                    // The demo is fetched only while not downloaded and not yet held. Once
                    // downloaded, or when demo issues are off, the held demo is dropped so the
                    // next adapter omits it.
                    if (mConfig.optBoolean("demo_issue", appResources.getBoolean(R.bool.demo_issue)) &&
                            !ReaderPreferenceUtilities.getPreferenceBoolean("has_demo_catalog_been_downloaded", false)) {
                        if (mDemoProvisional == null) {
                            loadingTasks = loadingTasks.concatWith(loadDemoProvisional());
                        }
                    } else {
                        mDemoProvisional = null;
                    }
                    return loadingTasks;
                })
                .filter(integer -> integer > 0)
                .toList()
                .flatMapCompletable(list -> {
                    // Acts when provisionals exist or the config defines tabs. With no codes and
                    // an existing adapter, nothing is rebuilt. A missing adapter, new provisionals
                    // or autoRefresh rebuilds directly. Otherwise a snackbar offers the refresh.
                    // For example, onResume passes autoRefresh false, so a result of [8] with an
                    // adapter shows the RSS snackbar.
                    if (mListOfProvisionals != null && mListOfProvisionals.size() > 0 || mConfig.has("tabs")) {
                        if (list.isEmpty() && mPagerAdapter != null) {
                            L.d(logTag, "No new data");
                        } else {
                            final boolean hasNewProvisionals = list.contains(NEW_PROVISIONAL);
                            if (!autoRefresh && !hasNewProvisionals && mPagerAdapter != null) {
                                showRefreshDataSnackbar(smoothScrollToCurrentItem, list);
                            } else {
                                recreateAdapter(smoothScrollToCurrentItem);
                            }
                        }

                        // Recreate the adapter even if no new data was returned by the tasks, if the tab title is wrong
                        KioskFragment fragment = mPagerAdapter != null ? (KioskFragment) mPagerAdapter.getRegisteredFragment(mHasRegionPicker ? 1 : 0) : null;
                        // Rebuilds when the first provisional tab still carries the "tomorrow"
                        // label although its publication date is today. The index is 1 with a
                        // region picker because page 0 holds the picker.
                        if (fragment != null && appResources.getString(R.string.tomorrow).equals(fragment.getTitle()) && DateHelper.getTodaysDate().equals(mListOfProvisionals.get(0).getPublicationDate())) {
                            L.d(logTag, "Recreating adapter due to wrong Tomorrow title in tab");
                            recreateAdapter(smoothScrollToCurrentItem);
                        }
                    } else {
                        L.w(logTag, "Unable to load provisionals");
                        showEmptyStateWaterMark();
                    }
                    // The decisions above are side effects, so the Completable finishes at once.
                    return Completable.complete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> setSpinnerState(false))
                .subscribe(() -> {
                    // Runs on the main thread after every task has completed successfully.
                    L.d(logTag, "Done loading kiosk data");
                    executeLoadTemplatePackage();
                    executeUpdateCatalogAndTeasersTask();
                    showAutoDeleteSuggestionMessage();
                }, e -> {
                    // A CancellationException from a disposed load is ignored; other errors show
                    // the network error dialog.
                    if (!(e instanceof CancellationException)) {
                        L.e(logTag, "getProvisionalRx error " + e.getMessage(), e);
                        showErrorDialog(R.string.network_error);
                    }
                });
    }

    /**
     * doAfterNext sets the audio tab flag from each emitted list. ignoreElements keeps only the
     * completion, so this task adds no code to the result list.
     */
    private Completable loadNarratedArticles(ProvisionalItem provisional) {
        return audioRepository.getTeasersWithNarratedArticles(provisional.getCustomer(), provisional.getCatalog())
                .doAfterNext(list -> mShowAudioTab = !list.isEmpty())
                .ignoreElements();
    }

    /**
     * An empty result never counts as new. A non-empty result is new when nothing is held, when it
     * differs by equals from the held list, when the adapter holds a different list instance, or
     * when the adapter's first content fragment shows another catalog.
     */
    private boolean hasNewProvisionals(List<ProvisionalItem> provisionalItems) {
        if (provisionalItems.size() > 0
                && (mListOfProvisionals.size() == 0
                || !provisionalItems.equals(mListOfProvisionals)
                || mPagerAdapter != null
                && mPagerAdapter.getProvisionals() != mListOfProvisionals
                || mPagerAdapter != null
                && !isFirstFragmentFirstProvisional(provisionalItems))) {
            return true;
        }
        return false;
    }

    /**
     * Works from the first provisional. If its catalog is in the database, the full article data
     * is loaded. Otherwise only the template manifest is loaded, and only when none is held or its
     * customer or folder differs. A missing manifest file is logged at debug level only.
     */
    protected void executeLoadTemplatePackage() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ProvisionalItem provisional = null;
                AbstractCatalogData catalogData = null;
                if (mListOfProvisionals != null && mListOfProvisionals.size() > 0) {
                    provisional = mListOfProvisionals.get(0);
                    catalogData = DatabaseHelper.getDatabaseHelper().getCatalog(provisional.getCustomer(), provisional.getCatalog());
                }
                if (catalogData != null) {
                    ArticleDataHolder.getInstance().loadData(
                            catalogData.getCustomer(),
                            catalogData.getFolderId(),
                            catalogData.getCatalog(),
                            true, 1,
                            true, true, true, null);
                } else if (provisional != null) {
                    // The folder id is a long on the provisional and a string on the manifest, so
                    // it is compared in string form.
                    if (ArticleDataHolder.getInstance().getTemplateManifest() == null ||
                            !provisional.getCustomer().equals(ArticleDataHolder.getInstance().getTemplateManifest().getCustomer()) ||
                            !Long.toString(provisional.getFolderId()).equals(ArticleDataHolder.getInstance().getTemplateManifest().getFolderId())) {
                        try {
                            TemplateManifest templateManifest = TemplateManifest.initTemplateManifest(provisional.getCustomer(), Long.toString(provisional.getFolderId()));
                            ArticleDataHolder.getInstance().setTemplateManifest(templateManifest);
                            L.d(logTag, "Loaded template manifest to ArticleDataHolder");
                        } catch (FileNotFoundException ex) {
                            L.d(logTag, "Template manifest file not found");
                        } catch (IOException ex) {
                            L.e(logTag, "IOException: " + ex.getMessage(), ex);
                        }
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checks for teaser and catalog updates only when teasers are on and the first provisional has
     * imported articles. A positive result shows the refresh snackbar without moving to the
     * current tab.
     */
    @SuppressLint("CheckResult")
    protected void executeUpdateCatalogAndTeasersTask() {
        if (mListOfProvisionals.size() > 0) {
            ProvisionalItem provisional = mListOfProvisionals.get(0);
            if (mHasTeasers) {
                if (provisional.isArticlesImported()) {
                    UpdateTeasersAndCatalogTask updateTeasersAndCatalogTask = new UpdateTeasersAndCatalogTask(provisional, teaserRepository);
                    updateTeasersAndCatalogTask.checkForUpdates()
                            .compose(bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(integer -> {
                                L.d(logTag, "Has new data mask is " + String.valueOf(integer));
                                if (integer > 0) { // New data available
                                    showRefreshDataSnackbar(false, Collections.singletonList(integer));
                                }
                            }, e -> {
                                if (!(e instanceof CancellationException)) {
                                    L.e(logTag, "Error while trying to get updates", e);
                                }
                            });
                }
            }
        }
    }

    /**
     * Notifies only the fragment on the current page, and only when it is a KioskContentFragment.
     * Other pages refresh when they are rebuilt.
     */
    protected void notifyContentAdapterDataSetChanged() {
        if (mPagerAdapter != null) {
            int viewPagerPosition = viewPager.getCurrentItem();
            Fragment fragment = mPagerAdapter.getRegisteredFragment(viewPagerPosition);
            if (fragment != null && fragment instanceof KioskContentFragment) {
                ((KioskContentFragment) fragment).notifyContentAdapterDataSetChanged();
            }
        }
    }

    /**
     * initiates variables used throughout lifecycle of the activity
     */
    protected void initVariables() {
        // Must run after setContentView because every view below comes from findViewById. It also
        // sets mConfig and mId, which loadConfig and all loading code read.
        mConfig = AppConfig.getConfig().getNavigation().getItem(getNavDrawerItem());
        mId = mConfig.optString("id");
        topPhotoScale = getTopPhotoScale();
        topPhotoTranslationY = getTopPhotoTranslation();
        mToolBar = getActionBarToolbar();
        // The toolbar is kept transparent; the header container behind it supplies the solid or
        // clear colour.
        mToolBar.setBackgroundColor(appResources.getColor(R.color.invincible)); // transparent toolbar in the kiosk

        mHeaderContainer = (RelativeLayout) findViewById(R.id.kiosk_header_container);

        mSlidingTabs = (SlidingTabLayout) findViewById(R.id.kiosk_sliding_tabs);
        mSlidingTabs.setCustomTabView(R.layout.kiosk_tab_indicator, android.R.id.text1);
        // Initial header height bound, later recomputed in grid and title modes.
        mOffSetToFirstKioskItem = appResources.getDimensionPixelSize(R.dimen.top_margin_to_kiosk_content);
        mSlidingTabs.setSelectedIndicatorColors(appResources.getColor(R.color.kiosk_tab_selected_strip));
        mSlidingTabs.setPageOffsetListener(this);

        // Set up top photo
        topPhotoImage = (ImageView) findViewById(R.id.header_image);
        topPhotoContainer = (FrameLayout) findViewById(R.id.header_image_container);
        mAnimationDuration = getTopPhotoAnimationDuration();

        // Set offscreen page limit, based on memory available
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024; // In MB
        // Heaps of 128 MB or more keep two offscreen pages, smaller ones keep one. A 192 MB heap
        // gives 2, a 96 MB heap gives 1.
        int offscreenPageLimit = (maxMemory >= 128) ? 2 : 1;

        viewPager = (HackyViewPager) findViewById(R.id.kiosk_view_pager);
        viewPager.setOffscreenPageLimit(offscreenPageLimit);

        progressBar = (ProgressBar) findViewById(R.id.kiosk_download_progress_bar);

        // The screen size is stored in the static fields used for the photo height, the
        // empty-state padding and the horizontal photo shift.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;

        mStatusBarHeight = ResourcesUtilities.getStatusBarHeight();

        // Needs mStatusBarHeight, so it must follow the line above.
        setHeaderContainerPadding();
    }

    /**
     * Multiplies an integer duration resource by a float adjustment resource and truncates the
     * result. A factor of 1.5 on 20000 gives 30000 ms.
     */
    protected int getTopPhotoAnimationDuration() {
        TypedValue adjustment = new TypedValue();
        appResources.getValue(R.dimen.top_photo_animation_duration_adjustment, adjustment, true);
        float duration = adjustment.getFloat();
        duration *= appResources.getInteger(R.integer.top_photo_animation_duration);
        L.v(logTag, "Top photo animation duration " + duration);
        return (int) duration;
    }

    /**
     * The product of two float resources. Scale 1.2 with adjustment 1.5 gives 1.8.
     */
    protected float getTopPhotoScale() {
        TypedValue adjustment = new TypedValue();
        appResources.getValue(R.dimen.top_photo_scale_adjustment, adjustment, true);
        float adjusted = adjustment.getFloat();
        TypedValue scaleFactor = new TypedValue();
        appResources.getValue(R.dimen.top_photo_scale, scaleFactor, true);
        float result = scaleFactor.getFloat();
        result *= adjusted;
        L.v(logTag, "Top photo scaled by " + result);
        return result;
    }

    /**
     * Sum of two dimension resources in pixels, used as the fixed vertical offset of the photo
     * matrix.
     */
    protected float getTopPhotoTranslation() {
        return appResources.getDimension(R.dimen.top_photo_translation_y) + appResources.getDimension(R.dimen.top_photo_extra_translation);
    }

    protected void setupHeaderItem(Drawable resource) {
        // For the first image, a matrix is built with scale before translation, so the vertical
        // offset is not scaled. The horizontal animation starts only on devices above the 2010
        // year class, and on Lollipop and newer only outside power save mode. Later images reuse
        // the matrix and only resume the animation.
        Drawable bitmap = resource;
        topPhotoImage.setImageDrawable(bitmap);
        if (topPhotoMatrix == null) {
            topPhotoMatrix = new Matrix();
            topPhotoMatrix.postScale(topPhotoScale, topPhotoScale);
            topPhotoMatrix.postTranslate(0, topPhotoTranslationY);
            topPhotoImage.setScaleType(ImageView.ScaleType.MATRIX);
            topPhotoImage.setImageMatrix(topPhotoMatrix);

            // Only animate on devices newer than the 2010 year class
            int deviceYearClass = YearClass.get(Application.getAppContext());
            // Devices at or below the 2010 year class keep a static photo.
            boolean doAnimate = deviceYearClass > YearClass.CLASS_2010;
            if (doAnimate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Avoid animation when power save mode is on
                doAnimate = !((PowerManager) getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
            }
            // The old animator is paused before startMovingAnimationOfTopImage replaces the field
            // with a new one, so two animators never drive the matrix.
            if (doAnimate) {
                stopTopPhotoAnimation();
                startMovingAnimationOfTopImage();
            }
        } else {
            // Reactivate top photo animation
            startTopPhotoAnimation();
        }

        // Animate top photo color overlay
        final int mainColor = UIHelper.scaleTopPhotoColorToDefaultBG(appResources.getColor(R.color.theme_primary));
        // Every new image fades its scrim colour filter from 0 to the configured alpha over one
        // second.
        ValueAnimator colorOverlayAnimator = ValueAnimator.ofFloat(0f, ResourcesUtilities.getFloatValue(R.dimen.top_photo_scrim_alpha));
        colorOverlayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                topPhotoImage.setColorFilter(UIHelper.makeTopPhotoScrimColorFilter(mainColor, (Float)animation.getAnimatedValue()));
            }
        });
        colorOverlayAnimator.setDuration(1000);
        colorOverlayAnimator.start();

        // The delay lets the new image show before the container shrinks from full screen height.
        if (animateTopPhotoHeight) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateTopPhotoHeight();
                }
            }, 300);
        }
    }

    /**
     * Startup order matters: layout, then initVariables (views and config), then titles, then
     * loadConfig. After that the header geometry is set from saved state or defaults, and one of
     * three kiosk modes is started. The power receiver, credentials and push titles follow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a network connection, the library screen is opened and this activity is
        // finished.
        if(NetworksUtility.noNetworkAvailable()) {
            L.d(logTag, getString(R.string.no_network));
            Intent intent = new Intent(this, LibraryActivity.class);
            startActivity(intent);
            this.finish();
        }
        // Draw the content under the status bar with a stable layout
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The decor flags above make the layout extend under the status bar, and
        // setHeaderContainerPadding compensates for the status bar height.
        setContentView(R.layout.activity_kiosk);
        overridePendingTransition(0, 0); // suppress the default transition animations

        initVariables();

        // Save chosen kiosk, e.g. to step back to the kiosk the user has previously been in
        UserConfig.saveSelectedKiosk(mId);

        mTitles = UserConfig.getTitles(mId);

        loadConfig();

        if (Application.isMobileEdition()) {
            mInitialToolbarVisibility = true;
        }

        setActionbarTitleVisibility(mInitialToolbarVisibility);

        // With a screen height of 1920 and a divider of 3, the photo height is 640.
        int factor = appResources.getInteger(R.integer.top_photo_height_divider);
        topPhotoHeight = screenHeight / factor;
        setTopPhotoHeight(animateTopPhotoHeight ? screenHeight : topPhotoHeight);

        // Limit the top photo colour by a scrim colour filter
        int color = UIHelper.scaleTopPhotoColorToDefaultBG(appResources.getColor(R.color.theme_primary));
        // The initial scrim is applied before any image loads; setupHeaderItem later animates it.
        topPhotoImage.setColorFilter(UIHelper.makeTopPhotoScrimColorFilter(color));

        // Adapt toolbar and kiosk/catalog header photo height
        if (savedInstanceState != null) {
            // The flag is saved only when the region picker page was showing. The header is then
            // restored solid and fully expanded.
            if (savedInstanceState.getBoolean(KioskActivity.KIOSK_SAVE_SOLID_TOOLBAR_STATE, false)) {
                animateShowToolbarAlpha();
                animateHeaderViewsOnKioskSelection(false);

            } else {
                // Calculate header container height
                int firstItemOffset = savedInstanceState.getInt("kiosk_first_item_offset");
                // The header height is rebuilt from the saved height and first item offset. With
                // an offset bound of 500, a first item offset of 0 and a saved height of 300, the
                // sum is 800, which setHeaderContainerHeight caps at 500.
                int headerContainerHeight = savedInstanceState.getInt("kiosk_header_container_height");
                int offset = mOffSetToFirstKioskItem - firstItemOffset;
                offset += headerContainerHeight;

                // Check if the offset is bigger than the toolbar and sliding tab height
                int actionBarHeight = getToolbarAndTabHeight();
                // A height below the toolbar and tab height is raised to that height, and the
                // header is shifted up by the difference. A sum of 120 against a minimum of 200
                // gives height 200 and a translation of -80.
                if (offset < actionBarHeight) {
                    setHeaderContainerHeight(actionBarHeight);
                    mHeaderContainerTranslation -= actionBarHeight - offset;
                    mHeaderContainer.setTranslationY(mHeaderContainerTranslation);
                } else {
                    setHeaderContainerHeight(offset);
                }
            }
            // Saved tab positions win over the UserConfig value read in initVariables.
            mViewPagerPosition = savedInstanceState.getInt(KIOSK_VIEW_PAGER_POSITION, mViewPagerPosition);
            // Keep the adapter state only if the state was saved within the last 10 seconds
            if (savedInstanceState.getLong(KIOSK_SAVE_STATE_TIME, 0L) > System.currentTimeMillis() - 10000L) {
                // A save older than ten seconds is treated as stale, and the adapter is rebuilt
                // without restoring fragment state.
                keepAdapterState = savedInstanceState.getBoolean(KIOSK_KEEP_ADAPTER_STATE, keepAdapterState);
            }
        } else {
            // On a fresh start the header takes its full height. With a region picker, page 1 is
            // the default because page 0 holds the picker.
            setHeaderContainerHeight(mOffSetToFirstKioskItem);
            if (mHasRegionPicker) {
                mViewPagerPosition = UserConfig.getSelectedTab(getKioskId(), 1);
                // On the first launch of the start kiosk, page 0 is shown with a solid toolbar so
                // the user sees the region picker, and the flag is cleared.
                if (isStartKiosk() && ReaderPreferenceUtilities.getPreferenceBoolean(KIOSK_FIRST_START_SHOW_REGION_PICKER, true)) {
                    mViewPagerPosition = 0;
                    animateShowToolbar();
                    ReaderPreferenceUtilities.setPreferenceValue(KIOSK_FIRST_START_SHOW_REGION_PICKER, false);
                }
            }
        }

        // The spinner is hidden again by the doFinally of the grid and kiosk loads.
        setSpinnerState(true);
        // Grid layout wins over title_picker. If neither is set, the card pager is loaded with
        // smooth scrolling, auto refresh and region verification.
        if (mKioskUseGridLayout) {
            createGridKioskFragment();
        } else {
            if (mConfig.optBoolean("title_picker")) {
                createTitleKioskFragment();
            } else {
                // Typical display of kiosk cards
                executeLoadKioskData(true, true, true);
            }
        }

        registerPowerSaveReceiver();

        // The system animation setting is read once here. startTopPhotoAnimation and
        // startTopPhotoMovement check it.
        animationEnabled = UIHelper.animationEnabled(getContentResolver());

        // The credential request runs only for users without stored credentials.
        if (!User.hasCredentials()) {
            connectCredentialsClient();
        }
        // Set push titles for this user instance if none exists
        if (ReaderPreferenceUtilities.getPreferencesString("push_titles") == null) {
            registerPushNotificationTitles();
        }
        // The WebView is constructed when web_views is configured, and any Throwable is swallowed
        // so onCreate continues.
        if (mConfig.has("web_views")) {
            try {
                WebView webView = new WebView(this);
            } catch(Throwable e) {
                // Failures while creating the WebView are ignored
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keyboard shortcuts: space opens the first provisional, L opens login/buy, S opens
        // settings with request 7001, and M toggles the navigation drawer. Any other key, and
        // space with no provisionals, goes to the superclass.
        boolean superReturn = false;
        if (KeyEvent.KEYCODE_SPACE == keyCode) {
            if (mListOfProvisionals.size() > 0) {
                setSpinnerState(true);
                open(mListOfProvisionals.get(0), null, false, 0);
                return true;
            }
        } else if (KeyEvent.KEYCODE_L == keyCode) {
            startLoginBuyActivity(null, 0,null,null);
            return true;
        } else if (KeyEvent.KEYCODE_S == keyCode) {
            startActivityForResult(new Intent(this, SettingsActivity.class), 7001);
            return true;
        } else if (KeyEvent.KEYCODE_M == keyCode) {
            if (isNavDrawerOpen()) {
                closeNavDrawer();
            } else {
                openNavDrawer();
            }
            return true;
        }
        if (!superReturn) {
            superReturn = super.onKeyUp(keyCode, event);
        }
        return superReturn;
    }

    public int getToolbarAndTabHeight() {
        // The tabs add one more action bar height when visible. With an action bar of 168, a
        // status bar of 72 and visible tabs, the total is 408.
        int tabHeight = (mSlidingTabs.getVisibility() == View.VISIBLE) ? ResourcesUtilities.getActionBarHeight() : 0;
        return ResourcesUtilities.getActionBarHeight() + mStatusBarHeight + tabHeight;
    }

    protected void setHeaderContainerPadding() {
        // The top padding reserves the status bar area because content is drawn under it.
        mHeaderContainer.setPadding(mHeaderContainer.getPaddingLeft(),
                mStatusBarHeight,
                mHeaderContainer.getPaddingRight(),
                mHeaderContainer.getPaddingBottom());
    }

    protected void setHeaderContainerHeight(int height) {
        // Grid mode pins the height to toolbar plus status bar whatever is requested. Other modes
        // cap it at mOffSetToFirstKioskItem. Nothing is done before initVariables has found the
        // container.
        if (mHeaderContainer != null) {
            // When using predefined grid layout the header view does not change
            if (mKioskUseGridLayout) {
                height = ResourcesUtilities.getActionBarHeight() + mStatusBarHeight;
            }
            // Set header container (toolbar + kiosk/catalog title)
            else if (height > mOffSetToFirstKioskItem) {
                height = mOffSetToFirstKioskItem;
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mHeaderContainer.getLayoutParams();
            layoutParams.height = height;
            mHeaderContainer.setLayoutParams(layoutParams);
            L.v(logTag, "Header height set to " + height);
        }
    }

    protected void setTopPhotoHeight(int height) {
        // Skips setLayoutParams when the height is unchanged, which avoids a layout pass on every
        // animation frame.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) topPhotoContainer.getLayoutParams();
        if (layoutParams.height != height) {
            layoutParams.height = height;
            topPhotoContainer.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onResume() {
        // Starts screen tracking, shows any pending push or pull notification, resumes Glide and
        // the photo animation, then decides whether to reload.
        super.onResume();
        TrackingUtilities.INSTANCE.trackScreenOpening(mConfig.optString("tracking", "Coverflow"));
        showPushNotificationFromIntent();
        showPullNotification();
        Glide.with(this).resumeRequests();

        startTopPhotoAnimation();

        final AsyncTask.Status status;
        if (mLoadDataTask != null) {
            status = mLoadDataTask.getStatus();
        } else {
            status = AsyncTask.Status.FINISHED;
        }
        L.d(logTag, "Load data task status: " + status);
        L.d(logTag, "mPagerAdapter exists " + (mPagerAdapter != null));
        // && binds tighter than ||. A reload happens when titles exist and the task is finished,
        // or when the task is not running and no adapter exists. A null task counts as finished,
        // so with titles present the card mode reloads on every resume and reports new data
        // through the snackbar path.
        if (mTitles != null && status == AsyncTask.Status.FINISHED ||
                (status != AsyncTask.Status.RUNNING && mPagerAdapter == null)) {
            if (!mKioskUseGridLayout) {
                executeLoadKioskData(false, false, false);
            }
        }
        notifyContentAdapterDataSetChanged();
    }

    protected void startTopPhotoAnimation() {
        // Needs an animator from setupHeaderItem, system animations turned on and a positive
        // duration resource. A stopped animator is started, and a running one that may be paused
        // is resumed on KitKat and newer.
        if (topPhotoAnimator != null && animationEnabled && appResources.getInteger(R.integer.top_photo_animation_duration) > 0) {
            if (!topPhotoAnimator.isRunning()) {
                topPhotoAnimator.start();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                topPhotoAnimator.resume();
            }
        }
    }

    protected void stopTopPhotoAnimation() {
        // KitKat and newer pause, keeping the photo position for resume. Older versions cancel, so
        // the next start begins again from the initial offset.
        if (topPhotoAnimator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                topPhotoAnimator.pause();
            } else {
                topPhotoAnimator.cancel();
            }
        }
    }

    protected void showPullNotification() {
        // Sends the last seen notification id as an optional URL parameter, left empty while it is
        // 0. A response with an id stores that id and shows its message in a dialog. Any failure,
        // including a non-numeric id, is logged and shows nothing.
        int pull_notification_id = ReaderPreferenceUtilities.getPreferencesInt("PULL_NOTIFICATION_ID", 0);
        final String currentPullNotificationUrl = URLHelper.enrichUrl(
                Replace.in(appResources.getString(R.string.url_pull_notification))
                        .replaceOptional("ID", (pull_notification_id > 0 ? "" + pull_notification_id : "")))
                .format().toString();
        L.d(logTag, "showPullNotification url=" + currentPullNotificationUrl);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Response response = null;
                try {
                    response = URLHelper.getHttpResponse(currentPullNotificationUrl);
                    String str = response.body().string();
                    L.d(logTag, "showPullNotification response=" + str);
                    if (str != null && str.length() > 0) {
                        JSONObject jsonObject = new JSONObject(str);
                        // The "null" default means a missing id and a JSON null are both treated
                        // as no notification.
                        String id = jsonObject.optString("id", "null");
                        if (!"null".equalsIgnoreCase(id)) {
                            // The id is stored before the message is read, so a response without a
                            // message still advances the stored id; the JSONException is then
                            // caught.
                            ReaderPreferenceUtilities.setPreferenceValue("PULL_NOTIFICATION_ID", Integer.parseInt(id));
                            return jsonObject.getString("message");
                        }
                    }
                } catch (Exception e) {
                    L.d(logTag, e.getMessage() + ", url=" + currentPullNotificationUrl, e);
                } finally {
                    Utils.closeResponse(response);
                }
                return "";
            }

            @Override
            protected void onPostExecute(String message) {
                // The dialog is skipped when the activity is finishing or destroyed by the time
                // the request returns.
                if (message.length() > 0 && !isFinishingOrDestroyed()) {
                    new AlertDialog.Builder(KioskActivity.this).setTitle(R.string.notification_headline).setMessage(message).setPositiveButton(R.string.ok, null).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showPushNotificationFromIntent() {
        // Shows a push message passed in the launch intent. The extra is removed after reading so
        // a later onResume does not show it again. The title falls back to a capitalised resource
        // string. The status bar notification is cancelled once the dialog is shown.
        Intent intent = getIntent();
        String title = "";
        String message = "";
        if (intent != null && intent.getExtras() != null && intent.getExtras().getString("com.velrotor.reader.push_notification_message") != null) {
            title = intent.getExtras().getString("com.velrotor.reader.push_notification_title",
                    StringHelper.upperCaseFirstLetter(appResources.getString(R.string.google_push_messaging).toLowerCase()));
            message = intent.getExtras().getString("com.velrotor.reader.push_notification_message", "");
            intent.removeExtra("com.velrotor.reader.push_notification_message");
        }
        if (message.length() > 0) {
            new AlertDialog.Builder(KioskActivity.this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show();
            // Clear the push notification in the status bar
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(Keys.GOOGLE_CLOUD_NOTIFICATION_ID);

        }
    }

    @Override
    protected void onPause() {
        // Pausing the photo animation and Glide requests while the activity is hidden.
        super.onPause();
        stopTopPhotoAnimation();
        Glide.with(this).pauseRequests();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Glide's onStart and onStop follow the activity lifecycle.
        Glide.with(this).onStart();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, once the views exist. It restores the photo offset, the header
        // style and the header translation.
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState != null) {
            topPhotoScrollOffset = savedInstanceState.getInt("kiosk_top_photo_translation");
            topPhotoContainer.setTranslationY(topPhotoScrollOffset * 0.8f);
            mHeaderContainerIsTransparent = savedInstanceState.getBoolean("kiosk_header_container_transparent");
            // Adds to the translation onCreate may already have applied. An onCreate shift of -80
            // plus a saved -40 gives -120.
            mHeaderContainerTranslation += savedInstanceState.getInt("kiosk_header_container_translation");
            mHeaderContainer.setTranslationY(mHeaderContainerTranslation);
            if (!mHeaderContainerIsTransparent) {
                mHeaderContainer.setBackgroundColor(appResources.getColor(R.color.theme_primary));
                setActionbarTitleVisibility(true);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the pager position, the keep-adapter flag with a timestamp, the header style,
        // translation and height, and the photo offset.
        super.onSaveInstanceState(outState);
        outState.putInt(KIOSK_VIEW_PAGER_POSITION, mViewPagerPosition);

        // Flag that the adapter state may be kept on restore
        outState.putBoolean(KIOSK_KEEP_ADAPTER_STATE, true);
        outState.putLong(KIOSK_SAVE_STATE_TIME, System.currentTimeMillis());

        // Drop the saved fragment and view state unless the configuration is changing
        boolean isNotConfigurationChange = !isChangingConfigurations();
        // Fragment and view hierarchy state is dropped unless an adapter exists and the save is
        // for a configuration change. Other restores then build fresh fragments instead of
        // reviving stale ones.
        if (mPagerAdapter == null || isNotConfigurationChange) {
            outState.remove("android:support:fragments");
            outState.remove("android:viewHierarchyState");
        }

        outState.putBoolean("kiosk_header_container_transparent", mHeaderContainerIsTransparent);
        outState.putInt("kiosk_header_container_translation", mHeaderContainerTranslation);

        // Marks a solid toolbar only while the region picker page is current, so onCreate restores
        // the picker with a solid header.
        if (mHasRegionPicker) {
            // Keep a solid toolbar when the region picker is shown
            if (viewPager.getCurrentItem() == 0) {
                outState.putBoolean(KIOSK_SAVE_SOLID_TOOLBAR_STATE, true);
            }
        }

        // Save header height and top photo scroll offset
        outState.putInt("kiosk_header_container_height", mHeaderContainer.getHeight());
        outState.putInt("kiosk_top_photo_translation", topPhotoScrollOffset);

        // Lets onDestroy tell a destroy after a state save apart from one without.
        instanceStateSaved = true;
    }

    @Override
    protected void onDestroy() {
        // ArticleDataHolder is cleared only when destroyed without a state save and not finishing.
        // The listeners are removed so the infinite photo animator stops touching the views. The
        // receiver is unregistered under the same version check used for registering it.
        if (!instanceStateSaved && !isFinishing()) {
            ArticleDataHolder.getInstance().clear();
        }
        instanceStateSaved = false;
        if (topPhotoAnimator != null) {
            topPhotoAnimator.removeAllListeners();
            topPhotoAnimator.removeAllUpdateListeners();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            unregisterReceiver(powerSaveReceiver);
        }
        if (mCredentialsClient != null && mCredentialsClient.isConnected()) {
            mCredentialsClient.disconnect();
        }
        L.d(logTag, "onDestroy called");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Cancels the load task and hides the spinner, since no load result will be shown while
        // stopped.
        super.onStop();
        Glide.with(this).onStop();
        cancelLoadTask();
        setSpinnerState(false);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        L.v(logTag, "onTrimMemory: " + level);
        Glide.get(this).onTrimMemory(level);
        // At TRIM_MEMORY_MODERATE and above, the article data cache is dropped in addition to
        // Glide's trimming.
        if (level >= TRIM_MEMORY_MODERATE) {
            ArticleDataHolder.getInstance().clear();
        }
    }

    protected void cancelLoadTask() {
        // cancel(false) does not interrupt a running doInBackground; it only marks the task
        // cancelled.
        if (mLoadDataTask != null) {
            if (mLoadDataTask.getStatus() != AsyncTask.Status.FINISHED && !mLoadDataTask.isCancelled()) {
                mLoadDataTask.cancel(false);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 9001 the spinner is shown. On RESULT_OK with data, a returned provisional is
        // opened with its refid and page. Otherwise a returned RSS list opens the item whose GUID
        // matches. Any other result hides the spinner.
        if (requestCode == 9001) {
            setSpinnerState(true);
            if (resultCode == RESULT_OK) {
                updateNavDrawerOnUpdatedCredentials();
                if (data != null) { // When logging in, a provisional may be returned => open it directly
                    // The spinner stays visible on the provisional path because opening the
                    // provisional follows.
                    ProvisionalItem operationProvisional = (ProvisionalItem) data.getSerializableExtra(
                            "loginbuy.provisional_key");
                    String refid = data.getStringExtra("refid");
                    int pageToOpenOnStart = data.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 1);
                    boolean reorderArticleToFront = data.getBooleanExtra("extra_reorder_article_to_front", false);
                    String guid = data.getStringExtra("extra_rss_guid");
                    ArrayList<FullRSS> fullRSSItems = (ArrayList<FullRSS>)data.getSerializableExtra("extra_rss_list");
                    if (operationProvisional != null) {
                        open(operationProvisional, refid, reorderArticleToFront, pageToOpenOnStart);
                    } else if (fullRSSItems != null){
                        // The loop does not stop at the first match, so every item with the GUID
                        // is opened.
                        for (FullRSS full : fullRSSItems) {
                            if (full.getGUID().equals(guid)) {
                                openRssItem(full, fullRSSItems);
                            }
                        }
                        setSpinnerState(false);
                    } else {
                        // No download operation ...
                        setSpinnerState(false);
                    }
                }
                // Runs after every successful result for this request, with or without data.
                hideDemoCard();
            } else {
                setSpinnerState(false);
            }
        }

        // Handle the result of showing the SettingsActivity
        if (requestCode == 7001 && resultCode == RESULT_OK) {
            // Returning from settings with RESULT_OK hides the demo card only if credentials are
            // now stored.
            if (User.hasCredentials()) {
                hideDemoCard();
            }
        }

        // Result of the credential chooser started by resolveCredentialStatus. A chosen credential
        // is saved and the demo card hidden.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                saveCredential(credential);
                hideDemoCard();
            }
        }
        // Returning from cover card.
        if (requestCode == RC_VIEW_ARTICLE || requestCode == RC_VIEW_RSS) {
            // Both codes refresh article teasers on the current page, and an RSS return also
            // refreshes RSS teasers.
            updateArticleTeasers();
        }
        if (requestCode == RC_VIEW_RSS) {
            updateRssTeasers();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void openRssDetailActivity(FullRSS rss, ArrayList<FullRSS> rssItems) {
        // The GUID and the full list are passed so the detail screen can find the item. The
        // RC_VIEW_RSS result refreshes the teasers afterwards.
        Intent intent = new Intent(this, RssDetailActivity.class);
        intent.putExtra("extra_rss_guid", rss.getGUID());
        intent.putExtra("extra_rss_list", rssItems);
        startActivityForResult(intent, RC_VIEW_RSS);
    }

    protected void openRssItem(FullRSS rss, ArrayList<FullRSS> rssItems) {
        // When RSS cards are set to open links and the URL is valid http, the item is tracked and
        // opened in the internal web screen or an external viewer, depending on a resource. If no
        // activity handles the link, the detail screen opens instead.
        if (appResources.getBoolean(R.bool.rss_cards_in_kiosk_opens_link) && URLHelper.isValidHttpUrl(rss.getUrl())) {
            try {
                TrackingUtilities.INSTANCE.trackRSS(rss);
                if (Application.getVR().getBoolean(R.bool.rss_cards_in_kiosk_opens_internal_link)) {
                    WebActivity.openWebActivity(this, rss.getUrl(), Application.getVR().getString(R.string.rss));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rss.getUrl())));
                }
            } catch (ActivityNotFoundException e) {
                openRssDetailActivity(rss, rssItems);
            }
            // The item is marked read and the teasers refreshed right away, because a link opened
            // this way does not report back through onActivityResult.
            rss.hasBeenRead();
            updateRssTeasers();
        } else {
            // Without the link behaviour, the detail screen opens only if the item is in mRssItems
            // by equals.
            for (int i = 0; i < mRssItems.size(); i++) {
                if (mRssItems.get(i).equals(rss)) {
                    openRssDetailActivity(rss, rssItems);
                    return;
                }
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets the title only on the support action bar and does not call the superclass.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(title);
        }
    }

    protected void showEmptyStateWaterMark() {
        // Posted to the UI thread because it is also called from the io thread in
        // executeLoadKioskData. The top padding equals the photo height, screen height over the
        // same divider, so the message sits below the photo.
        runOnUiThread(()-> {
            View emptyStateLayout = findViewById(R.id.kiosk_empty_state_layout);
            if (emptyStateLayout != null) {
                emptyStateLayout.setVisibility(View.VISIBLE);
                int factor = appResources.getInteger(R.integer.top_photo_height_divider);
                emptyStateLayout.setPadding(0, screenHeight / factor, 0, 0);
                TextView emptyText = (TextView) findViewById(R.id.no_kiosk_items_text);
                if (emptyText != null) {
                    emptyText.setText(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.no_publications));
                }
            }
        });
    }

    protected void showRefreshDataSnackbar(final boolean moveKioskToCurrentTab, List<Integer> results) {
        // Message priority is video, then teasers, then RSS, then the generic text, whatever else
        // the list holds. The snackbar stays until dismissed, and its action rebuilds the adapter.
        String message = appResources.getString(R.string.new_content_available);
        if (results.contains(NEW_VIDEO_CONTENT)) {
            message = appResources.getString(R.string.new_video_available);
        } else if (results.contains(NEW_TEASER_CONTENT)) {
            message = appResources.getString(R.string.new_article_data_available);
        } else if (results.contains(NEW_RSS_CONTENT)) {
            message = appResources.getString(R.string.new_rss_available);
        }
        mRefreshSnackbar = Snackbar.make(findViewById(R.id.main_content), message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.refresh, view -> recreateAdapter(moveKioskToCurrentTab));
        mRefreshSnackbar.show();
    }

    protected void hideRefreshDataSnackbar() {
        // The field is cleared only when a snackbar was shown or queued, so scrollKioskContent
        // stops toggling it after a refresh.
        if (mRefreshSnackbar != null && mRefreshSnackbar.isShownOrQueued()) {
            mRefreshSnackbar.dismiss();
            mRefreshSnackbar = null;
        }
    }

    @Override
    public void setSpinnerState(boolean visible) {
        // The null check covers calls that come before initVariables has found the progress bar.
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Calculates the top photo bounds after applying the top photo matrix
     */
    private void computeTopPhotoBounds() {
        // Needs a drawable and topPhotoMatrix, both set in setupHeaderItem before this runs. The
        // result is the image's on-screen rectangle after scaling and translation.
        topPhotoBounds.set(0, 0, topPhotoImage.getDrawable().getIntrinsicWidth(), topPhotoImage.getDrawable().getIntrinsicHeight());
        topPhotoMatrix.mapRect(topPhotoBounds);
    }

    @Override
    public void onBackPressed() {
        // Suppresses the exit transition, matching the one suppressed in onCreate.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Load the image at the given url as top photo in the kiosk
     *
     * @param url the image url
     */
    public void loadTopPhoto(String url) {
        // Reloads only for a new URL, and only when the scrim alpha resource is above 0. The image
        // is cleared and the background painted with the scaled theme colour so the old photo does
        // not show while loading.
        if ((topPhotoUrl == null || !topPhotoUrl.equals(url))
                && ResourcesUtilities.getFloatValue(R.dimen.top_photo_scrim_alpha) > 0) {
            topPhotoUrl = url;
            L.d(logTag, "Loading top photo: " + topPhotoUrl);
            topPhotoImage.setImageDrawable(null);
            topPhotoImage.setBackgroundColor(UIHelper.scaleTopPhotoColorToDefaultBG(appResources.getColor(R.color.theme_primary)));
            // The loaded drawable goes to setupHeaderItem, which sets up or resumes the matrix
            // animation.
            Glide.with(Application.getAppContext())
                    .load(topPhotoUrl)
                    .into(new SimpleTarget<Drawable>(){
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                            setupHeaderItem(resource);
                        }
                    });
        }
    }

    /**
     * Moves the top photo horizontally along with the page offset when a region picker is shown.
     */
    public void moveTopImage(float positionOffset) {
        // Only kiosks with a region picker shift the photo with the pages.
        if (!mHasRegionPicker) {
            return;
        }

        // The shift is screen width times one minus the offset, and a third of that on big
        // screens. On a 1080 px screen an offset of 0.5 gives 540, or 178.2 on a big screen, and
        // an offset of 1 gives 0.
        float finalX = 0f;
        if (Screen.isBigScreen()) {
            finalX = (screenWidth - (positionOffset * screenWidth)) * 0.33f;
        } else {
            finalX = (screenWidth - (positionOffset * screenWidth));
        }

        // Values below 2 px snap to 0, so the photo settles exactly in place at the end of a
        // swipe.
        if (finalX < 2) {
            finalX = 0;
        }
        topPhotoContainer.setTranslationX(finalX);
    }

    private static class TopPhotoAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Shares the matrix instance with topPhotoMatrix, so computeTopPhotoBounds sees the latest
         * frame. Each frame resets the matrix and applies scale, then the animated x offset and
         * the fixed y offset.
         */
        private final Matrix matrix;
        private final ImageView imageView;
        private final float scale;
        private float translationY;

        public TopPhotoAnimatorUpdateListener(Matrix matrix, ImageView imageView, float scale, float translationY) {
            this.matrix = matrix;
            this.imageView = imageView;
            this.scale = scale;
            this.translationY = translationY;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate((Float) animation.getAnimatedValue(), translationY);
            imageView.setImageMatrix(matrix);
        }
    }

    protected void startMovingAnimationOfTopImage() {
        // Pans from the image's left edge until its right edge meets the right edge of the screen.
        // Bounds from 0 to 2160 on a 1080 px screen give a target of -1080.
        computeTopPhotoBounds();
        float initialOffset = topPhotoBounds.left;
        float targetOffset = initialOffset - (topPhotoBounds.right - Application.getVR().getDisplayMetrics().widthPixels);
        startTopPhotoMovement(initialOffset, targetOffset);
    }

    /**
     *
     * @param initialOffset: position of the animation from when it is initialized on the screen
     * @param targetOffset: position of the animation on the screen, when the animation is completed
     */
    private void startTopPhotoMovement(float initialOffset, float targetOffset) {
        // Replaces the field without cancelling the previous animator; setupHeaderItem pauses the
        // old one before calling this.
        topPhotoAnimator = ValueAnimator.ofFloat(initialOffset, targetOffset);
        topPhotoAnimator.setInterpolator(new LinearInterpolator());
        topPhotoAnimator.addUpdateListener(new TopPhotoAnimatorUpdateListener(topPhotoMatrix, topPhotoImage, topPhotoScale, topPhotoTranslationY));
        topPhotoAnimator.setDuration(mAnimationDuration);
        // Repeats forever back and forth at constant speed, so the photo sweeps left and right.
        topPhotoAnimator.setRepeatCount(ValueAnimator.INFINITE);
        topPhotoAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // Uses the same gates as startTopPhotoAnimation, so a later resume can still start an
        // animator created here but not started.
        if (animationEnabled && appResources.getInteger(R.integer.top_photo_animation_duration) > 0)
            topPhotoAnimator.start();
    }


    /**
     * Scrolls the kiosk content when the scroll comes from the fragment at the current position
     */
    @Override
    public void scrollContent(int page, int offset, int dy) {
        // Several pager fragments may report scrolls. Only the one at mViewPagerPosition drives
        // the header and photo.
        if (page == mViewPagerPosition) {
            scrollKioskContent(offset, dy);
        } else {
            L.v(logTag, "Ignoring scroll from fragment at position " + page);
        }
    }

    @Override
    public void pageScrolled(float positionOffset) {
        // Called by the sliding tabs while pages move.
        moveTopImage(positionOffset);
    }

    /**
     * Scroll the active kiosk view and slide the top photo and header.
     */
    public void scrollKioskContent(int offset, int dy) {
        // The top photo viewer should only slide away when NOT on the region tab
        if (mHasRegionPicker && viewPager.getCurrentItem() == 0) {
            // On the region picker page the header and photo stay fixed.
            return;
        }

        // Hide the refresh snackbar while scrolling down, show it again when scrolling up
        if (mRefreshSnackbar != null) {
            // Scrolling down (dy > 0) dismisses the refresh snackbar, and anything else shows it
            // again, so a kiosk at rest keeps it visible.
            if (dy > 0) {
                mRefreshSnackbar.dismiss();
            } else {
                mRefreshSnackbar.show();
            }
        }

        // The photo is moved before the header because the header regime decides the toolbar style
        // from the new offset.
        scrollPhotoViewContainer(offset, dy);
        scrollHeaderContent(offset, dy);
    }

    protected void scrollPhotoViewContainer(int offset, int dy) {
        // Offsets above 0, from overscroll, are clamped. Scrolling 300 px gives an offset of -300
        // and a translation of -240.
        topPhotoScrollOffset = -offset;
        if (topPhotoScrollOffset > 0) {
            topPhotoScrollOffset = 0;
        }
        topPhotoContainer.setTranslationY(topPhotoScrollOffset * 0.8f);
    }

    /**
     * Scroll the header content along with the kiosk content
     */
    public void scrollHeaderContent(int offset, int dy) {
        // Two regimes. While the first item lies below the toolbar and tab height, the header is
        // transparent, fills down to the item and has no translation. Past that point the header
        // is fixed at the minimum height and slides up with dy, turning solid once the item passes
        // under the status bar and tabs.
        int firstItemOffset = mOffSetToFirstKioskItem - offset;
        int minHeaderHeight = getToolbarAndTabHeight();
        // With a bound of 600 and a minimum of 408, a scroll of 100 leaves the item at 500, so the
        // header is transparent with height 500. A scroll of 300 leaves it at 300 and enters the
        // sliding regime.
        if (firstItemOffset >= minHeaderHeight) {
            L.v(logTag, "First item is still further down than the standard toolbar + tab height");
            // Show header with transparent toolbar
            if (!mHeaderContainerIsTransparent) {
                animateTransparentToolbar();
                fadeoutActionbarTitle();
                setTransparentStatusBar();
                startTopPhotoAnimation();
            }
            setHeaderContainerHeight(firstItemOffset < minHeaderHeight ? minHeaderHeight : firstItemOffset);
            mHeaderContainerTranslation = 0;
        } else {
            // The solid switch happens when the item is above status bar plus tabs. With 72 and
            // 168, an item at 300 stays transparent and one at 200 turns solid.
            int tabHeight = (mSlidingTabs.getVisibility() == View.VISIBLE) ? ResourcesUtilities.getActionBarHeight() : 0;
            if (firstItemOffset < mStatusBarHeight + tabHeight) {
                // Make the toolbar solid when pinned against toolbar
                setOpaqueStatusBar();
                if (mHeaderContainerIsTransparent) {
                    if (mToolbarColorAnimator != null && mToolbarColorAnimator.isRunning()) {
                        mToolbarColorAnimator.cancel();
                    }
                    mHeaderContainer.setBackgroundColor(appResources.getColor(R.color.theme_primary));
                    setActionbarTitleVisibility(true);
                    mHeaderContainerIsTransparent = false;
                    stopTopPhotoAnimation();
                }
            }

            // Keep the header height matching the toolbar and tab height
            int height = mHeaderContainer.getHeight();
            // When the header shrinks to the minimum, the translation is lowered by the change
            // while the item is still on screen, so the header bottom does not jump.
            if (height != minHeaderHeight) {
                setHeaderContainerHeight(minHeaderHeight);
                if (firstItemOffset > 0) {
                    mHeaderContainerTranslation -= (minHeaderHeight - height);
                }
            }
            // A positive dy pushes the header up and a negative dy brings it back down.
            mHeaderContainerTranslation -= dy;
            // Don't let the header be pushed down further than 0
            if (mHeaderContainerTranslation > 0) {
                // The clamps keep the translation between minus the header height and 0, so the
                // header never leaves a gap above it and never moves further than fully hidden.
                mHeaderContainerTranslation = 0;
            }
            // Don't let the header be pushed up further than its height
            if (-mHeaderContainerTranslation > mHeaderContainer.getHeight()) {
                mHeaderContainerTranslation = -mHeaderContainer.getHeight();
            }
        }
        mHeaderContainer.setTranslationY(mHeaderContainerTranslation);
    }

    public boolean isStartKiosk() {
        // The start kiosk is the first navigation item; its id is compared with this activity's
        // navigation item.
        String startKioskId = AppConfig.getConfig().getNavigation().getItem(0).optString("id");
        return getNavDrawerItem().equals(startKioskId);
    }

    public String getKioskId() {
        return mId;
    }

    @Override
    public void newRegionSelected(int regionId, final String title) {

        // The region is saved before loading so getSelectedRegion returns it, and teasers are
        // reset so the new content decides them again. Ads load after three seconds. Page 1 is
        // selected, and push titles are updated for the new region.
        setSpinnerState(true);

        // Save selected region
        UserConfig.saveSelectedRegion(regionId, getKioskId());
        mHasTeasers = false;

        setTitle(title);

        // After a short delay, load advertisements
        mHandler.postDelayed(new Runnable() {
            public void run() {
                executeLoadAdsTask();
            }
        }, 3000);

        mViewPagerPosition = 1;// Show first titles in the kiosk after choosing a region
        String rssUrl = appResources.getString(R.string.rss_url);
        // When the RSS URL contains a customer or format placeholder, its content depends on the
        // region, so the last-download key is removed to force a fresh feed.
        if (rssUrl.contains("customer") || rssUrl.contains("%s") || rssUrl.contains("%1$s")) {
            ReaderPreferenceUtilities.removePreferenceKey("com.velrotor.reader.full_rss_xml_last_downloaded_key" + FullRSS.xmlFileNameSuffix());
        }

        registerPushNotificationTitles();

        // Fetch new kiosk content
        executeLoadKioskData(false, true, false);
    }

    @Override
    public void sameRegionSelected() {
        // Leaves the picker for the first titles page without reloading anything.
        mViewPagerPosition = 1;
        viewPager.setCurrentItem(1, true);
    }

    protected void recreateAdapter(boolean moveKioskToCurrentTab) {
        // A destroyed activity would make fragment transactions throw, so the rebuild is skipped.
        if (isDestroyed()) {
            return;
        }
        try {
            // A static image resource wins. Otherwise the first provisional's cover is used as the
            // top photo.
            String imageUrl = appResources.getString(R.string.top_photo_static_image);
            if (TextUtils.isEmpty(imageUrl)) {
                if (mListOfProvisionals.size() > 0) {
                    imageUrl = mListOfProvisionals.get(0).getCoverImageUrl();
                }
            }
            final String finalImageUrl = imageUrl;
            runOnUiThread(() -> {
                loadTopPhoto(finalImageUrl);
                hideRefreshDataSnackbar();
            });
            // The flag is inverted: moving to the current tab means jumping there without smooth
            // scrolling.
            createAdapter(!moveKioskToCurrentTab);
        } catch (IllegalStateException e) {
            L.w(logTag, e.getMessage(), e);
        }
    }

    /**
     * Create my Adapter for the view pager and update view pager
     */
    public void createAdapter(final boolean smoothScrollToCurrentItem) {
        L.v(logTag, "Creating new adapter");
        // The adapter takes care of creating the fragments with the correct data
        mPagerAdapter = getKioskFragmentPagerAdapter();
        // Each rebuild makes a new adapter from a fresh argument snapshot; the old adapter is
        // never updated in place.
        bindAdapter(smoothScrollToCurrentItem);
    }

    @NonNull
    protected KioskFragmentAdapter getKioskFragmentPagerAdapter() {
        // The arguments object copies the activity fields at this moment, so fields assigned later
        // reach the pager only through another rebuild.
        return new KioskFragmentPagerAdapter(getSupportFragmentManager(),
                new KioskFragmentPagerAdapterArguments(),
                this);
    }

    private void bindAdapter(boolean smoothScrollToCurrentItem) {
        runOnUiThread(() -> {
            // Without a recent restore the adapter is told not to restore fragment state, and the
            // photo returns to the top. With one, the restore is allowed once and the flag is
            // cleared.
            if (!keepAdapterState) {
                L.d(logTag, "Avoid adapter restore");
                mPagerAdapter.avoidRestore();
                // Also scroll to first/top position
                scrollPhotoViewContainer(0, 0);
            } else {
                L.d(logTag, "Use adapter restore, due to orientation change");
                keepAdapterState = false;
            }
            // The adapter is set before the position so setCurrentItem targets the new pages.
            viewPager.setAdapter(mPagerAdapter);
            viewPager.setCurrentItem(mViewPagerPosition, smoothScrollToCurrentItem);
            // The tabs are wired only when there is more than one page. A single page hides them,
            // and nothing here shows them again.
            if (mPagerAdapter.getCount() > 1) {
                mSlidingTabs.setViewPager(viewPager);
                mSlidingTabs.registerPagerToUpdatePosition(mPagerAdapter);
                mSlidingTabs.setOnPageChangeListener(getPageChangeListener());
            } else {
                mSlidingTabs.setVisibility(View.GONE);
            }
            setSpinnerState(false);
        });
    }

    @NonNull
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        // Page changes update the position used by scrollContent and by the saved state. The tab
        // is saved only when save_tab_selection is set.
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                KioskActivity.this.mViewPagerPosition = position;
                // Save the selected tab of the kiosk
                if (mConfig.optBoolean("save_tab_selection")) {
                    UserConfig.saveSelectedTab(position, getKioskId());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    protected boolean isFirstFragmentFirstProvisional(List<ProvisionalItem> provisionalItems) {
        // Returns true when no fragment is registered at the first content index, when it is not a
        // content fragment, or when either provisional is missing. It returns false only when both
        // are present and the catalogs differ.
        Fragment fragment = mPagerAdapter.getRegisteredFragment(mHasRegionPicker ? 1 : 0);
        if (fragment != null && fragment instanceof IKioskContentFragment) {
            ProvisionalItem provisionalItem = ((IKioskContentFragment) fragment).getProvisional();
            if (provisionalItems != null && provisionalItems.size() > 0 && provisionalItem != null) {
                if (provisionalItems.get(0).getCatalog() != provisionalItem.getCatalog()) {
                    L.d(logTag, "First fragment did not have first provisional");
                    return false;
                }
            }
        }
        return true;
    }

    protected void updateArticleTeasers() {
        // Passes the teaser refresh to the current page's content fragment only; other pages
        // refresh when rebuilt.
        if (mPagerAdapter != null) {
            int viewPagerPosition = viewPager.getCurrentItem();
            Fragment fragment = mPagerAdapter.getRegisteredFragment(viewPagerPosition);
            if (fragment != null && fragment instanceof IKioskContentFragment) {
                ((IKioskContentFragment)fragment).updateArticleTeasers();
            }
        }
    }

    protected void updateRssTeasers() {
        // Same current-page-only pass as updateArticleTeasers, for RSS teasers.
        if (mPagerAdapter != null) {
            int viewPagerPosition = viewPager.getCurrentItem();
            Fragment fragment = mPagerAdapter.getRegisteredFragment(viewPagerPosition);
            if (fragment != null && fragment instanceof IKioskContentFragment) {
                ((IKioskContentFragment)fragment).updateRssTeasers();
            }
        }
    }

    /**
     * If a region has been selected previously, then continue with that kiosk view. Otherwise select the first region in the list and save it now.
     */
    protected void verifySelectedRegion() {
        // Verify the selection of a previously selected region
        JSONObject regionInfo = getSelectedRegion();
        // With no valid selection, the picker page is shown with a solid toolbar. The first region
        // becomes the saved default and push titles are registered again for it.
        if (regionInfo == null) {
            mViewPagerPosition = 0;
            // Animation calls are posted to the UI thread.
            runOnUiThread(this::animateShowToolbar);
            JSONArray regionsJson = mConfig.optJSONArray("regions");
            if (regionsJson != null && regionsJson.length() > 0) {
                JSONObject region = regionsJson.optJSONObject(0);
                if (region != null) {
                    UserConfig.saveSelectedRegion(region.optInt("id"), mConfig.optString("id"));
                }
            }
            registerPushNotificationTitles();
        }
    }

    protected void showAutoDeleteSuggestionMessage() {
        // A one-shot message: the preference is removed before the dialog shows, so it appears
        // once per time it is set. Both buttons mark the suggestion as shown, and the positive one
        // opens settings at the auto-delete option.
        boolean shouldShow = ReaderPreferenceUtilities.getPreferenceBoolean(
                "auto_delete_suggestion_display_message", false);
        if (shouldShow) {
            ReaderPreferenceUtilities.removePreferenceKey("auto_delete_suggestion_display_message");
        }
        else {
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(
                StringHelper.upperCaseFirstLetter(appResources.getString(R.string.warning_on_number_of_downloads_title,
                appResources.getString(R.string.defaultPublicationsTerm))));
        alertDialog.setCanceledOnTouchOutside(false);
        String defaultPublicationTerm = appResources.getString(R.string.defaultPublicationsTerm);
        int catalogAmount = appResources.getInteger(R.integer.auto_delete_suggestion_message_catalog_count);
        alertDialog.setMessage(
                appResources.getString(R.string.warning_on_number_of_downloads,
                      catalogAmount, defaultPublicationTerm, defaultPublicationTerm)
        );
        // The positive label is trimmed before use.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, appResources.getString(R.string.show_me).trim(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ReaderPreferenceUtilities.applyPreferenceValue("auto_delete_suggestion_message_shown", true);
                Intent intent = new Intent(KioskActivity.this, SettingsActivity.class);
                intent.putExtra("extra_open_auto_delete", true);
                startActivity(intent);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, appResources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ReaderPreferenceUtilities.applyPreferenceValue("auto_delete_suggestion_message_shown", true);
            }
        });
        alertDialog.show();
    }

    protected void executeLoadAdsTask() {
        // A previous task is cancelled without interruption. Because the fetch holds the AdUtility
        // class lock, concurrent tasks run their fetches one at a time. Cancellation is checked
        // only before the fetch starts.
        if (adsTask != null) {
            adsTask.cancel(false);
        }
        adsTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    synchronized (AdUtility.class) {
                        if (!isCancelled()) {
                            AdUtility.fetchAds(AdUtility.getAdsUrl());
                        }
                    }
                } catch (IOException e) {
                    L.e(logTag, "Error downloading: " + e.getMessage(), e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void saveCredential(Credential credential) {
        // An id with a password is stored as login credentials. An id alone is stored as a
        // subscription number only when the subscription tab is on. Either way the
        // credentials-retrieved broadcast goes out and the drawer updates, even if nothing was
        // stored.
        if (credential.getId() != null && credential.getId().length() > 0 && credential.getPassword() != null && credential.getPassword().length() > 0) {
            // Login with email and password
            User.setCredentials(credential.getId(), credential.getPassword());
            User.setCredentialsFromSmartLock(true);
            TrackingUtilities.INSTANCE.userLoginChanged();
        } else if (credential.getId() != null && credential.getId().length() > 0 && appResources.getBoolean(R.bool.loginbuy_show_subscription_tab)) {
            // Login with subscription number
            User.setSubscription(credential.getId());
            User.setCredentialsFromSmartLock(true);
            TrackingUtilities.INSTANCE.userLoginChanged();
        }
        Intent intent = new Intent("com.velrotor.reader.action.CREDENTIALS_RETRIEVED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        updateNavDrawerOnUpdatedCredentials();
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        // Requests credentials only when connectCredentialsClient asked for them. Success stores
        // the credential and hides the demo card. Failure goes to resolveCredentialStatus. The
        // flag is cleared after any result, so a reconnect does not repeat the request.
        if (awaitingCredentials) {
            CredentialRequest credentialRequest = new CredentialRequest.Builder()
                    .setPasswordLoginSupported(true)
                    .setAccountTypes("http://www.velrotor.com")
                    .build();
            Auth.CredentialsApi.request(mCredentialsClient, credentialRequest)
                    .setResultCallback(new ResultCallback<CredentialRequestResult>() {
                        @Override
                        public void onResult(@NonNull CredentialRequestResult credentialRequestResult) {
                            if (credentialRequestResult.getStatus().isSuccess()) {
                                Credential credential = credentialRequestResult.getCredential();
                                saveCredential(credential);
                                hideDemoCard();
                            } else {
                                resolveCredentialStatus(credentialRequestResult.getStatus());
                            }
                            awaitingCredentials = false;
                        }
                    });
        }
    }

    private void resolveCredentialStatus(Status status) {
        // RESOLUTION_REQUIRED starts the chooser with request 1001, which onActivityResult
        // handles. Other failures are only logged.
        if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
            // Prompt the user to choose a saved credential
            try {
                status.startResolutionForResult(this, 1001);
            } catch (IntentSender.SendIntentException e) {
                L.e(logTag, "STATUS: Failed to send resolution.", e);
            }
        } else {
            L.d(logTag, "STATUS: Unsuccessful credential request.");
        }
    }

    @Override
    protected void networkChangedState(boolean connected) {
        // Losing the network sends the user to the library screen with a message extra and
        // finishes the kiosk. Regaining it does nothing here.
        if (!connected) {
            Intent intent = new Intent(this, LibraryActivity.class);
            intent.putExtra("com.velrotor.areader.info.message.to.display.in.kiosk", appResources.getString(R.string.no_network));
            startActivity(intent);
            finish();
        }
    }

    public class KioskFragmentPagerAdapterArguments {
        /**
         * The field initializers read the activity's fields when the object is constructed. A list
         * reassigned afterwards in the activity is not seen through an existing instance.
         */
        public final JSONObject mConfigArg =
                KioskActivity.this.mConfig;
        public final List<ProvisionalItem> mListOfProvisionalsArg =
                KioskActivity.this.mListOfProvisionals;
        public final boolean mHasTeasersArg =
                KioskActivity.this.mHasTeasers;
        public final List<FullRSS> mRssItemsArg =
                KioskActivity.this.mRssItems;
        public final List<YoutubeContentItem> mYouTubeItemsArg =
                KioskActivity.this.mYouTubeItems;
        public final boolean mKioskHaveRegionPickerArg =
                KioskActivity.this.mHasRegionPicker;
        public final int mOffSetToFirstKioskItemArg =
                KioskActivity.this.mOffSetToFirstKioskItem;
        public final int mStartPositionOfKioskViewArg =
                KioskActivity.this.mViewPagerPosition;
        public final ProvisionalItem mDemoProvisionalArg =
                KioskActivity.this.mDemoProvisional;
        public final boolean mIsSectionsUnderCoverCardArg =
                KioskActivity.this.mIsSectionsUnderCoverCard;
        public final boolean mShowNarratedArticleTabArg =
                    KioskActivity.this.mShowAudioTab;
        /**
         * Assigned in the constructor body. Java runs the field initializers first, so
         * mAudioConfigurationArg is already set when this is computed.
         */
        public final boolean mShowAudioUniverseTabArg;
        public final JSONObject mAudioConfigurationArg = AppConfigExtensionsKt.getAudioConfiguration(AppConfig.getConfig());

        public KioskFragmentPagerAdapterArguments() {
            boolean hasAudioConfiguration = mAudioConfigurationArg != null;
            mShowAudioUniverseTabArg = KioskActivity.this.appResources.getBoolean(R.bool.show_podcast_tab_in_kiosk_view_pager)
                    && hasAudioConfiguration;
        }
    }

    @Override
    public void injectDaggerComponent() {
        // Fills the @Inject fields teaserRepository and audioRepository from the app's generic
        // component.
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }
}
