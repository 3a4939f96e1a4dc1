/*
 * An abstract base activity for the reader's screens. onCreate fetches the kiosk repository and
 * the four login or buy flags, and builds a Credentials API client. setContentView wraps the
 * subclass layout in the base layout and then builds the drawer and, optionally, the floating
 * player. Opening an issue goes from open through an optional mobile-network dialog to
 * openOrStartDownload, which turns the spinner on and hands over to OpenOrStartDownloadTask. A
 * connectivity receiver lives from onResume to onPause and reports only changes of state.
 */
package com.velrotor.reader;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.velrotor.reader.base.BaseKtActivity;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.network.AutoDownloadReceiver;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.ReaderPreferences;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.core.di.app.GenericComponent;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.layout.NavDrawerItemAppLink;
import com.velrotor.reader.layout.NavDrawerItemAudioUniverse;
import com.velrotor.reader.layout.NavDrawerItemLayout;
import com.velrotor.reader.layout.NavDrawerItemWeb;
import com.velrotor.reader.parsers.DeepLinkParserKt;
import com.velrotor.reader.ui.GridActivity;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The base of the reader's screens: toolbar, navigation drawer (its entries from the app's configuration), spinner,
 * the login and "no access" dialogs, and the opening or downloading of an issue behind the paywall.
 */
public abstract class BaseActivity extends BaseKtActivity implements GoogleApiClient.ConnectionCallbacks {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Keys under which startLoginBuyActivity passes the issue, starting page, article reference
     * and error message to the login screen.
     */
    public static final String EXTRA_PROVISIONAL = "loginbuy.provisional_key";
    public static final String EXTRA_PAGE_TO_OPEN_ON_START = "com.velrotor.reader.action.PAGE_TO_OPEN_ON_START";
    public static final String EXTRA_ARTICLE_REF = "refid";
    public static final String EXTRA_REORDER_ARTICLE_TO_FRONT = "extra_reorder_article_to_front";
    public static final String EXTRA_ERROR_MESSAGE = "error_login_key";

    /**
     * Set in onCreate and used by handleDeepLinking to load issues; it is null before onCreate.
     */
    public KioskRepository kioskRepository;
    protected GoogleApiClient mCredentialsClient;
    /**
     * These four flags come from boolean resources in onCreate and are passed unchanged as extras
     * to LoginBuyActivity.
     */
    protected boolean mSupportsLogin;
    protected boolean mSupportsSubscriptionNumber;
    protected boolean mSupportsBuy;
    protected boolean mSupportsVoucher;
    protected boolean mAnimateStatusBarColorWhenHidingToolBar = true;

    /**
     * Looked up and configured lazily by getActionBarToolbar; it stays null while the layout has
     * no toolbar.
     */
    private Toolbar actionBarToolbar;
    /**
     * Null until setContentView runs, which is why every drawer method checks it first.
     */
    private DrawerLayout drawerLayout;
    /**
     * Views moved by autoShowOrHideToolBar. registerHideableHeaderView keeps it free of nulls and
     * duplicates.
     */
    private final List<View> hideableHeaderViews = new ArrayList<>();
    /**
     * The header state last applied. It starts true, so a first request to show does nothing.
     */
    private boolean headerShown = true;
    private BroadcastReceiver networkReceiver;
    /**
     * A boxed Boolean so that null can mean no broadcast seen yet. It is not cleared in onPause,
     * so a change that happened while paused is reported when the receiver is registered again.
     */
    private Boolean networkConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the application's component, the same source getAuthenticateManager uses.
        kioskRepository = GenericComponentWrapper.Companion.getGenericComponent(getApplication()).kioskRepository();
        mSupportsLogin = appResources.getBoolean(R.bool.loginbuy_show_login_tab);
        mSupportsSubscriptionNumber = appResources.getBoolean(R.bool.loginbuy_show_subscription_tab);
        mSupportsBuy = appResources.getBoolean(R.bool.loginbuy_show_buy_tab);
        mSupportsVoucher = appResources.getBoolean(R.bool.loginbuy_show_voucher_tab);
        // This activity is the connection callback. Building the client does not connect it, and
        // the callbacks below only log.
        mCredentialsClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    public abstract void injectDaggerComponent();

    /**
     * Looks the manager up from the application component on every call instead of keeping a
     * field.
     */
    public AuthenticateManager getAuthenticateManager() {
        return GenericComponentWrapper.Companion.getGenericComponent(getApplication()).authenticateManager();
    }

    /** Puts the screen's layout into the base layout, beside the navigation drawer. */
    @Override
    public void setContentView(int layoutResID) {
        // The base layout replaces the content, so the requested layout id is never set directly.
        // A second call rebuilds the base layout, the drawer and the player wiring.
        super.setContentView(R.layout.activity_base);
        ViewGroup content = findViewById(R.id.base_content);
        // attachToRoot is true, so the screen's views become children of base_content immediately.
        LayoutInflater.from(this).inflate(layoutResID, content, true);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The drawer is filled after inflation, so navdrawer_items_list can be found whichever
        // layout holds it.
        setupNavDrawer();
        if (getShowFloatingAudioView()) {
            setupFloatingAudioView();
        }
    }

    /** The small player over the screen: the item heard, how far, play and pause; a tap opens the full player. */
    private void setupFloatingAudioView() {
        View player = findViewById(R.id.floating_audio_player);
        TextView title = findViewById(R.id.floating_audio_title);
        ProgressBar progress = findViewById(R.id.floating_audio_progress);
        ImageButton playPause = findViewById(R.id.floating_audio_play_pause);
        // The view model is scoped to this activity through viewModelFactory, so it survives
        // rotation with the activity's ViewModelStore.
        FloatingAudioPlayerViewModel viewModel = new ViewModelProvider(this, viewModelFactory).get(FloatingAudioPlayerViewModel.class);
        viewModel.follow(audioPlayerHelper);
        // Each observer is bound to this activity's lifecycle. A null item hides the whole player
        // and clears the title.
        viewModel.getItem().observe(this, item -> {
            player.setVisibility(item != null ? View.VISIBLE : View.GONE);
            title.setText(item != null ? item.getTitle() : "");
        });
        viewModel.getPlaying().observe(this, playing ->
                playPause.setImageResource(playing ? R.drawable.ic_pause_library : R.drawable.ic_resume_library));
        viewModel.getProgress().observe(this, progress::setProgress);
        // The button only forwards to the view model; the icon changes when getPlaying emits, not
        // on the tap itself.
        playPause.setOnClickListener(v -> viewModel.playPause(audioPlayerHelper));
        // Each tap shows a new bottom sheet under the tag "audio_player".
        player.setOnClickListener(v -> new AudioPlayerUIBottomSheet().show(getSupportFragmentManager(), "audio_player"));
    }

    /** The id of this screen's drawer entry, as the configuration names it. */
    protected String getSelfNavDrawerItem() {
        // The default null matches no drawer entry, so no entry is shown as selected unless the
        // intent names one.
        return null;
    }

    /** The drawer entry this screen was started from, else its own. */
    public String getNavDrawerItem() {
        // An id passed in the intent takes priority over the screen's own.
        String id = getIntent().getStringExtra(NavDrawerItemLayout.EXTRA_NAV_DRAWER_ITEM_ID);
        return id != null ? id : getSelfNavDrawerItem();
    }

    protected int getNavigationIcon() {
        return R.drawable.ic_drawer;
    }

    public Toolbar getActionBarToolbar() {
        // The first call that finds a toolbar installs it as the action bar and sets its icon and
        // click. While none is found, each call looks again and returns null.
        if (actionBarToolbar == null) {
            actionBarToolbar = findViewById(R.id.toolbar_actionbar);
            if (actionBarToolbar != null) {
                setSupportActionBar(actionBarToolbar);
                actionBarToolbar.setNavigationIcon(getNavigationIcon());
                actionBarToolbar.setNavigationOnClickListener(v -> openNavDrawer());
            }
        }
        return actionBarToolbar;
    }

    /** The toolbar's icon goes back, leaving this screen, instead of opening the drawer. */
    protected void showBackNavigation() {
        // This replaces the icon and listener set in getActionBarToolbar, so it only works once
        // the layout with the toolbar is set.
        getActionBarToolbar().setNavigationIcon(R.drawable.ic_arrow_back);
        getActionBarToolbar().setNavigationOnClickListener(v -> finish());
    }

    /** Fills the drawer with one entry for each item of the configuration's navigation. */
    protected void setupNavDrawer() {
        LinearLayout items = findViewById(R.id.navdrawer_items_list);
        // A layout without the list gets no drawer entries and no error.
        if (items == null) {
            return;
        }
        // Old entries are removed so rebuilding, for example after a login or logout, does not
        // duplicate them.
        items.removeAllViews();
        AppConfig.Navigation navigation = AppConfig.getConfig().getNavigation();
        String selected = getNavDrawerItem();
        // The loop has no bound: the first index where getItem throws ends it, and no later item
        // is read.
        for (int i = 0; ; i++) {
            JSONObject config;
            try {
                config = navigation.getItem(i);
            } catch (Exception e) {
                break;
            }
            // The layout name comes from the item's type; a type "web" would need a layout named
            // navdrawer_item_web. getIdentifier returns 0 when no such layout exists, and that
            // item is skipped.
            int layout = getResources().getIdentifier("navdrawer_item_" + config.optString("type"), "layout", getPackageName());
            if (layout == 0) {
                L.w(TAG, "No drawer entry for the type " + config.optString("type"));
                continue;
            }
            // The layout's root must be a NavDrawerItemLayout or this cast throws. It is inflated
            // unattached and added only after it is configured.
            NavDrawerItemLayout item = (NavDrawerItemLayout) getLayoutInflater().inflate(layout, items, false);
            item.setItemId(config.optString("id"));
            // A missing title or class key leaves the item as inflated.
            if (config.has("title")) {
                item.setTitle(config.optString("title"));
            }
            if (config.has("class")) {
                item.setActivityClass(config.optString("class"));
            }
            // Web entries get their address only when "url" is present. optBoolean makes a missing
            // "use_internal_browser" false.
            if (item instanceof NavDrawerItemWeb && config.has("url")) {
                ((NavDrawerItemWeb) item).setUrl(config.optString("url"));
                ((NavDrawerItemWeb) item).setUseInternalBrowser(config.optBoolean("use_internal_browser"));
            }
            // optString yields an empty string when "application_id" is absent.
            if (item instanceof NavDrawerItemAppLink) {
                ((NavDrawerItemAppLink) item).setApplicationId(config.optString("application_id"));
            }
            if (item instanceof NavDrawerItemAudioUniverse) {
                GenericComponent component = GenericComponentWrapper.Companion.getGenericComponent(getApplication());
                ((NavDrawerItemAudioUniverse) item).setNavigator(component.navigator());
                ((NavDrawerItemAudioUniverse) item).setPodcastDao(component.podcastDaoHelper());
            }
            // equals(null) is false, so with no selected id every entry is unselected.
            item.setSelected(item.getItemId().equals(selected));
            // The drawer closes first. A tap on the current screen's own entry then does nothing
            // more.
            item.setOnClickListener(v -> {
                closeNavDrawer();
                if (!item.isSelected()) {
                    item.handleNavDrawerClick(this);
                }
            });
            items.addView(item);
        }
    }

    /** Called when the user logged in or out: the drawer entries follow. */
    public void updateNavDrawerOnUpdatedCredentials() {
        setupNavDrawer();
    }

    /** Opens the drawer entry at that position. */
    public void goToNavDrawerItem(int index) {
        // The index counts inflated children, not configuration items. Skipped types shift later
        // positions, and an index out of range is ignored.
        LinearLayout items = findViewById(R.id.navdrawer_items_list);
        if (items != null && index >= 0 && index < items.getChildCount()) {
            ((NavDrawerItemLayout) items.getChildAt(index)).handleNavDrawerClick(this);
        }
    }

    public boolean isNavDrawerOpen() {
        // Only the drawer at the START edge is considered open here.
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void openNavDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeNavDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer instead of leaving the screen.
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public void setSpinnerState(boolean visible) {
        ProgressBar spinner = findViewById(R.id.base_spinner);
        if (spinner != null) {
            spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isFinishingOrDestroyed() {
        // showErrorDialog checks this so no dialog is shown for an activity that is going away.
        return isFinishing() || isDestroyed();
    }

    public void disableOrientationChanges() {
        // LOCKED keeps the current rotation until allowOrientationChanges hands the choice back to
        // the system.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public void allowOrientationChanges() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void showErrorDialog(@StringRes int message) {
        showErrorDialog(getString(message));
    }

    public void showErrorDialog(String message) {
        if (!isFinishingOrDestroyed()) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_error_24dp)
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    public void showNetworkErrorMessage() {
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    /** Header views that slide away while the list below them scrolls down. */
    public void registerHideableHeaderView(View view) {
        // Null and already registered views are ignored.
        if (view != null && !hideableHeaderViews.contains(view)) {
            hideableHeaderViews.add(view);
        }
    }

    /** The number of list items that must have scrolled past before the toolbar hides. */
    protected int getToolBarAutoHideItemThreshold() {
        return 2;
    }

    public void enableToolBarAutoHide(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                // Layout managers other than LinearLayoutManager count as position 0, so the
                // toolbar always stays shown for them.
                int first = layoutManager instanceof LinearLayoutManager
                        ? ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() : 0;
                // With the default threshold 2: first 1 shows it, first 5 with dy 12 hides it,
                // first 5 with dy -3 shows it, and dy 0 past the threshold changes nothing.
                if (first < getToolBarAutoHideItemThreshold() || dy < 0) {
                    autoShowOrHideToolBar(true);
                } else if (dy > 0) {
                    autoShowOrHideToolBar(false);
                }
            }
        });
    }

    protected void autoShowOrHideToolBar(boolean show) {
        // Repeated requests for the same state return early, so a running animation is not
        // restarted on each scroll event.
        if (show == headerShown) {
            return;
        }
        headerShown = show;
        for (View view : hideableHeaderViews) {
            // Hiding moves each view up by its own bottom edge, which puts it fully above its
            // parent's top. Showing moves it back to 0 over 200 ms.
            view.animate().translationY(show ? 0 : -view.getBottom()).setDuration(200);
        }
    }

    /**
     * Opens the issue, or downloads it first: asks before a download over the mobile network unless the user
     * allowed those.
     */
    public void open(ProvisionalItem provisional, String refId, boolean reorderArticleToFront, int pageToOpenOnStart) {
        // The spinner is cleared in case the caller had turned it on.
        if (!NetworksUtility.isNetworkAvailable()) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            setSpinnerState(false);
            return;
        }
        boolean downloadOnMobileNetwork = ReaderPreferenceUtilities.getPreferenceBoolean("download_on_mobile_network", false);
        // Only mobile connections are checked. With the "see_mobile_network_dialog" preference
        // off, the download is refused with a toast instead of asking.
        if (NetworksUtility.getConnectionType() == ConnectivityManager.TYPE_MOBILE && !downloadOnMobileNetwork) {
            if (ReaderPreferenceUtilities.getPreferenceBoolean("see_mobile_network_dialog", true)) {
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_error_24dp)
                        .setTitle(R.string.allow_download_question)
                        .setMessage(R.string.warning_download_on_mobile_network)
                        .setPositiveButton(R.string.ok, (dialog, which) ->
                                openOrStartDownload(provisional, refId, reorderArticleToFront, pageToOpenOnStart, true))
                        .setNeutralButton(R.string.always, (dialog, which) -> {
                            // "Always" stores the permission, so later calls skip the dialog
                            // entirely.
                            ReaderPreferenceUtilities.applyPreferenceValue("download_on_mobile_network", true);
                            openOrStartDownload(provisional, refId, reorderArticleToFront, pageToOpenOnStart, true);
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> setSpinnerState(false))
                        .show();
            } else {
                Toast.makeText(this, R.string.download_not_start_on_mobile_network, Toast.LENGTH_SHORT).show();
                setSpinnerState(false);
            }
        } else {
            // Every path that goes on passes retryAuthIfFailed as true.
            openOrStartDownload(provisional, refId, reorderArticleToFront, pageToOpenOnStart, true);
        }
    }

    public void openOrStartDownload(ProvisionalItem provisional, String articleRef, boolean reorderArticleToFront,
                                    int startingPage, boolean retryAuthIfFailed) {
        // The spinner goes on before the hand-off. The dialog and error paths in this class turn
        // it off themselves.
        setSpinnerState(true);
        OpenOrStartDownloadTask.Companion.openOrStartDownloadTask(this, provisional, articleRef, reorderArticleToFront,
                startingPage, retryAuthIfFailed);
    }

    /** Whether to offer the night-time download: once, at the set number of downloads started by hand. */
    public boolean shouldShowAutoDownloadSuggestion() {
        // The suggestion is never offered when the feature is off or auto download is already on;
        // the resource supplies that preference's default.
        if (!appResources.getBoolean(R.bool.auto_download_enable) || ReaderPreferenceUtilities.getPreferenceBoolean(
                ReaderPreferences.AUTO_DOWNLOAD_PREFERENCE, appResources.getBoolean(R.bool.auto_download_default_value))) {
            return false;
        }
        // The counter rises on every call past that check, so calling this has a side effect.
        int count = ReaderPreferenceUtilities.getPreferencesInt(ReaderPreferences.AUTO_DOWNLOAD_SUGGESTION_MANUAL_DOWNLOAD_COUNT, 0) + 1;
        ReaderPreferenceUtilities.applyPreferenceValue(ReaderPreferences.AUTO_DOWNLOAD_SUGGESTION_MANUAL_DOWNLOAD_COUNT, count);
        // Equality, not "at least": with a configured count of 3 the third call returns true and
        // every later call false.
        return count == appResources.getInteger(R.integer.auto_download_suggestion_manual_download_count);
    }

    /** An article alone needs only the issue's XML; the page reader needs the pages. */
    public boolean shouldDownloadSpreadFiles(ProvisionalItem item, String articleRef) {
        // The item is not used. A null or empty article reference means the pages are needed.
        return articleRef == null || articleRef.isEmpty();
    }

    public void showAutoDownloadSuggestion(ProvisionalItem item, String articleRef, boolean reorderArticleToFront,
                                           int startingPage, boolean retryAuthIfFailed) {
        // Not cancelable, so one of the two buttons must be chosen. Both continue the download;
        // "yes" first stores the preference and sets the alarm.
        new AlertDialog.Builder(this)
                .setTitle(R.string.auto_download_suggestion_title)
                .setMessage(R.string.auto_download_suggestion_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    ReaderPreferenceUtilities.applyPreferenceValue(ReaderPreferences.AUTO_DOWNLOAD_PREFERENCE, true);
                    AutoDownloadReceiver.configureAlarm(this);
                    openOrStartDownload(item, articleRef, reorderArticleToFront, startingPage, retryAuthIfFailed);
                })
                .setNegativeButton(R.string.no, (dialog, which) ->
                        openOrStartDownload(item, articleRef, reorderArticleToFront, startingPage, retryAuthIfFailed))
                .setCancelable(false)
                .show();
    }

    /** The login and buy screen, for result 9001: it gives back what it was given, to go on with. */
    public void startLoginBuyActivity(ProvisionalItem provisional, int startingPage, String articleRef, String errorMessage) {
        Intent intent = new Intent(this, LoginBuyActivity.class);
        intent.putExtra(EXTRA_PROVISIONAL, provisional);
        intent.putExtra(EXTRA_PAGE_TO_OPEN_ON_START, startingPage);
        intent.putExtra(EXTRA_ARTICLE_REF, articleRef);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        intent.putExtra(LoginBuyActivity.SUPPORTS_LOGIN, mSupportsLogin);
        intent.putExtra(LoginBuyActivity.SUPPORTS_SUBSCRIPTION_NUMBER, mSupportsSubscriptionNumber);
        intent.putExtra(LoginBuyActivity.SUPPORTS_BUY, mSupportsBuy);
        intent.putExtra(LoginBuyActivity.SUPPORTS_VOUCHER, mSupportsVoucher);
        // The request code 9001 identifies this screen's result.
        startActivityForResult(intent, 9001);
        // runOnUiThread lets the spinner be cleared even when this method runs off the main
        // thread.
        runOnUiThread(() -> setSpinnerState(false));
    }

    /** Asks, then logs the user out: the provider ends its session, the saved credentials are gone. */
    public void showSignOutDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.sign_out)
                .setMessage(R.string.sign_out_question)
                .setPositiveButton(R.string.sign_out, (dialog, which) -> {
                    // The drawer is rebuilt right after logout so entries that depend on the login
                    // follow.
                    getAuthenticateManager().logout(this);
                    updateNavDrawerOnUpdatedCredentials();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Opens what an app link names: an issue by catalog, by date or the newest (on a page or an article), a title's issues or the archive search. */
    public void handleDeepLinking(Intent intent) {
        Uri uri = intent.getData();
        // Intents without data or a path are ignored.
        if (uri == null || uri.getPath() == null) {
            return;
        }
        // The keys read below are argument, title, page, article, date, catalog and customer. An
        // argument other than search, show or open does nothing.
        Map<String, String> link = DeepLinkParserKt.parseDeepLink(uri.getPath());
        String argument = link.get("argument");
        if ("search".equals(argument)) {
            startActivity(new Intent(this, ArchiveSearchActivity.class));
        } else if ("show".equals(argument) && link.containsKey("title")) {
            Intent grid = new Intent(this, GridActivity.class);
            grid.putExtra("extra_titles", new String[]{link.get("title")});
            startActivity(grid);
        } else if ("open".equals(argument)) {
            // A link without a page opens at page 0.
            int page = link.containsKey("page") ? Integer.parseInt(link.get("page")) : 0;
            String article = link.get("article");
            String date = link.get("date");
            // an issue by its catalog, else the title's (or the kiosk's) issue of that date or its newest
            String[] titles = link.containsKey("title") ? new String[]{link.get("title")} : UserConfig.getAllTitles();
            // A catalog link asks for that one issue. Otherwise the repository is asked by titles,
            // with the link's date or "tomorrow" when none is given.
            Single<ProvisionalKt> issue = link.containsKey("catalog")
                    ? kioskRepository.getSingleProvisional(link.get("customer"), Integer.parseInt(link.get("catalog")))
                    : kioskRepository.getProvisionals(titles, date != null ? date : "tomorrow", 1);
            setSpinnerState(true);
            // The request runs on the io scheduler, and its result is handled on the main thread,
            // where the toasts and dialogs are shown.
            issue.compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(kt -> {
                        List<ProvisionalItem> items = kt.getProvisionalItems();
                        // When a date was given, the first item must carry exactly that
                        // publication date; otherwise the link counts as not found.
                        if (items.isEmpty() || (date != null && !date.equals(items.get(0).getPublicationDate()))) {
                            showPublicationNotFound();
                        } else {
                            // Only the first item is opened, and it goes through open, so the
                            // network checks and dialogs still apply.
                            open(items.get(0), article, false, page);
                        }
                    }, e -> {
                        // A 404 means the issue does not exist. Any other error is shown as a
                        // network problem; both paths clear the spinner.
                        if (e instanceof HttpException && ((HttpException) e).code() == 404) {
                            showPublicationNotFound();
                        } else {
                            setSpinnerState(false);
                            showNetworkErrorMessage();
                        }
                    });
        }
    }

    private void showPublicationNotFound() {
        setSpinnerState(false);
        Toast.makeText(this, ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.publication_not_found), Toast.LENGTH_SHORT).show();
    }

    /** The network came or went. */
    protected void networkChangedState(boolean connected) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume, and onPause unregisters it.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = NetworksUtility.isNetworkAvailable();
                // Only a real change is reported. The first broadcast after registration,
                // delivered at once because CONNECTIVITY_ACTION is sticky, just records the state
                // when there is none yet.
                if (networkConnected != null && networkConnected != connected) {
                    networkChangedState(connected);
                }
                networkConnected = connected;
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This unregisters the receiver registered in the matching onResume.
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The credentials client callbacks only log.
        L.d(TAG, "Credentials client connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        L.d(TAG, "Credentials client suspended: " + cause);
    }

}
