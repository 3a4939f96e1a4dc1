/*
 * Loads the downloaded catalogs that have full content from the database on a background task,
 * then puts a LibraryFragment into the placeholder and shows the search view only when some
 * catalog has articles. A LibraryViewModel holds the catalogs, top stories, search query, results,
 * article flag and current StateOfLibrary, so a recreated activity and its fragments see the same
 * data; restoreState reuses an existing fragment instead of loading again. Searching pushes a
 * LibrarySearchFragment onto the back stack and runs a background search for each query change of
 * three or more characters. Deleting runs the removals on a background task, then returns to
 * NORMAL. The back button and the toolbar's up arrow leave search or delete mode before they leave
 * the activity.
 */
package com.velrotor.reader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.notification.NotificationHelper;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.fragment.LibraryFragment;
import com.velrotor.reader.ui.fragment.LibrarySearchFragment;
import com.velrotor.reader.ui.librarycontent.LibraryItemAdapter;
import com.velrotor.reader.ui.librarycontent.LibraryViewModel;
import com.velrotor.reader.ui.librarycontent.TopStoryCoverData;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The LibraryActivity shows the downloaded catalogs (publications) and lets the user
 * search in them and delete them.
 */
public class LibraryActivity extends BaseActivity implements LibraryItemAdapter.LibraryCallBackInterface, FragmentManager.OnBackStackChangedListener {

    /**
     * Used as the log tag when a catalog deletion fails.
     */
    private static final String TAG = LibraryActivity.class.getSimpleName();

    /**
     * Filter passed to getCatalogs so that only catalogs whose partialcontent column equals the
     * name of the Full constant are listed, which keeps partly downloaded catalogs out of the
     * library.
     */
    private static final String FULL_CONTENT_FILTER = "partialcontent = '" + AbstractCatalogData.PartialContent.Full.name() + "'";

    // The tag to identify the library fragment in the fragment manager
    private static final String LIBRARY_FRAGMENT_TAG = "com.velrotor.areader.LIBRARY_FRAGMENT_TAG";
    // The tag to identify the search fragment in the fragment manager
    private static final String SEARCH_FRAGMENT_TAG = "com.velrotor.areader.SEARCH_FRAGMENT_TAG";

    // The key for the intent extras to identify an info message to display
    public static final String INFO_MESSAGE_TO_DISPLAY_IN_LIBRARY = "com.velrotor.areader.info.message.to.display.in.kiosk";

    // The auto delete setting last seen by the library
    private String autoDeleteSetting = ReaderPreferenceUtilities.getPreferencesString("auto_delete", Application.getVR().getString(R.string.auto_delete_default_value));
    /**
     * Gets its searchable configuration from the system SearchManager in onCreate, and is set to
     * GONE whenever no catalog has articles.
     */
    private SearchView searchView;
    /**
     * One progress indicator is shared by loading, deleting and searching, and only
     * setSpinnerState changes it.
     */
    private ProgressBar progressBar;
    /**
     * Set in loadData's onPostExecute or found by tag in restoreState, and null until then, so
     * most uses check it first.
     */
    private LibraryFragment libraryFragment;
    // This contains the fragment with results when searching in the library
    private LibrarySearchFragment searchFragment;
    /**
     * Holds the data and state that outlive recreation; onCreate must get it before restoreState,
     * which reads it.
     */
    private LibraryViewModel viewModel;
    /**
     * Newest search task; it is cancelled if a newer query arrives while it is still pending or
     * running.
     */
    private AsyncTask<Void, Void, ArrayList<Article>> searchTask;
    /**
     * Query of the last finished search; the focus listener reports it once focus leaves the
     * search field and then clears it, so each query is tracked at most once.
     */
    private String lastTrackedQuery;
    /**
     * Kept so that a new loadData call or onDestroy can cancel a load still in progress.
     */
    private AsyncTask<Void, Void, Void> dataLoadTask;
    private Toolbar toolbar;
    /**
     * Slides down from above its position in both deleting states; whether it is VISIBLE or
     * INVISIBLE decides which animation showDeletingModeToolbar runs.
     */
    private Toolbar deleteToolbar;
    private DrawerLayout drawerLayout;

    /**
     * Reload the data from the DB and refresh the main view.
     */
    private void loadData() {
        if (dataLoadTask != null) {
            // Cancelling without interrupting lets the old query finish, but its onPostExecute
            // returns early on isCancelled, so only the newest load inserts a fragment.
            dataLoadTask.cancel(false);
        }
        dataLoadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();
                // Fetch list of catalogs form DB
                viewModel.getCatalogs().clear();
                // Catalogs are listed newest first by published date and limited to full content;
                // the list is cleared and then filled again.
                viewModel.getCatalogs().addAll(databaseHelper.getCatalogs(null, "published DESC", FULL_CONTENT_FILTER));
                // Only the mobile edition builds cover data. For each catalog, its top-priority
                // article with an image becomes a TopStoryCoverData that uses the first image and
                // is keyed by the catalog's database ID.
                if (Application.isMobileEdition()) {
                    viewModel.getTopStories().clear();
                    for (Catalog catalog : viewModel.getCatalogs()) {
                        Article article = DatabaseHelper.getDatabaseHelper().getTopPriorityArticleWithImage(catalog);
                        // An article counts only if it has at least one image and a non-empty
                        // title; any such article also sets the has-articles flag.
                        if (article != null && article.getImages().size() > 0 && !TextUtils.isEmpty(article.getTitle())) {
                            viewModel.getTopStories().put(catalog.getDatabaseID(), new TopStoryCoverData(article.getCustomer(),
                                    article.getCatalogNumber(), article.getRefID(), article.getTitle(), article.getImages().get(0)));
                            viewModel.setHasArticles(true);
                        }
                    }
                }
                // If no top stories were found, check whether any catalog has articles
                if (!viewModel.getHasArticles()) {
                    // Fallback when no top story set the flag, which always happens outside the
                    // mobile edition: the catalogs are scanned until one has articles.
                    updateHasArticles(viewModel.getCatalogs());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The activity may have closed, or a newer load may have started, while the query
                // ran; adding a fragment at that point would act on a dead or outdated screen.
                if (isCancelled() || isFinishing() || isDestroyed()) {
                    return;
                }

                // Now that we have filled catalogs, insert fragments
                libraryFragment = LibraryFragment.newInstance();
                // Replace, rather than add, so that a reload swaps out any fragment already in the
                // placeholder; the tag is what restoreState looks up after recreation.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.library_fragment_placeholder, libraryFragment, LIBRARY_FRAGMENT_TAG);
                transaction.commit();

                // Show search button
                searchView.setVisibility(viewModel.getHasArticles() ? View.VISIBLE : View.GONE);
                // Hides the progress bar once the library fragment is in place.
                setSpinnerState(false);
            }
        };
        // The thread pool lets this run beside other tasks rather than queue behind the serial
        // executor that plain execute() uses.
        dataLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void start(Activity library, Intent intent) {
        // Builds a new explicit intent with no extras from the given activity; the intent argument
        // plays no part.
        library.startActivity(new Intent(library, LibraryActivity.class));
    }

    /**
     * Make sure the search view is not in focused state.
     */
    public void clearSearchViewFocus() {
        // The null check covers calls made before onCreate has found the view.
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    @Override
    public void deleteListOfSelectedCatalogs(ArrayList<Catalog> list) {
        // The selected list goes in as the single task parameter, and all removals run off the
        // main thread.
        new AsyncTask<List<Catalog>, Void, Void>() {
            @Override
            protected Void doInBackground(List<Catalog>... params) {

                // One DownloadManager serves every deletion in the batch.
                DownloadManager dm = new DownloadManager();

                for (Catalog catalog : params[0]) {
                    // Only successful deletions are tracked. A failure is logged with the catalog
                    // title and the loop goes on, so one failure does not stop the rest.
                    if (dm.deleteDownload(catalog)) {
                        TrackingUtilities.INSTANCE.trackDeletePublication(catalog, false);
                    } else {
                        L.d(TAG, getApplicationContext().getString(R.string.error_deleting_catalog, catalog.getTitle()));
                    }
                }
                // Notifications are removed for the whole list, including catalogs whose deletion
                // failed.
                NotificationHelper.removeNotification(params[0]);

                // Update state of articles in the library
                if (libraryFragment != null) {
                    // Recomputes the flag from the view model's catalog list as it stands now;
                    // below, the flag decides whether the search view stays visible.
                    updateHasArticles(viewModel.getCatalogs());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Skips all UI work if the activity was destroyed while the deletion ran.
                if (ActivityUtility.isDestroyed(LibraryActivity.this)) {
                    return;
                }
                // Clears the spinner that the delete button turned on.
                setSpinnerState(false);

                // Show the watermark when the library is empty
                if (libraryFragment != null && viewModel.getCatalogs().size() == 0) {
                    // When no catalogs are left, the fragment shows its watermark and the options
                    // menu is rebuilt.
                    libraryFragment.toggleWaterMarkOverlay(true);
                    invalidateOptionsMenu();
                }
                searchView.setVisibility(viewModel.getHasArticles() ? View.VISIBLE : View.GONE);
                // Leaving delete mode also slides the delete toolbar away.
                setStateOfLibrary(StateOfLibrary.NORMAL);

                // Pairs with disableOrientationChanges in the delete button's handler, so rotation
                // stays locked from the click until the deletion has finished.
                allowOrientationChanges();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
    }

    public StateOfLibrary getStateOfLibrary() {
        // Read from the view model so that the state survives recreation.
        return viewModel.getStateOfLibrary();
    }

    @Override
    public void injectDaggerComponent() {
        // Injects this activity through the generic component obtained from the application.
        GenericComponentWrapper.Companion.getGenericComponent(this.getApplication()).inject(this);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search, which collapses the view and pops the search fragment, then
        // leaves either deleting state; only in NORMAL does it go to the base class.
        if (viewModel.getStateOfLibrary() == StateOfLibrary.SEARCHING) {
            exitSearch(true);
        } else if (viewModel.getStateOfLibrary() == StateOfLibrary.DELETING || viewModel.getStateOfLibrary() == StateOfLibrary.LOCKED_DELETING) {
            setStateOfLibrary(StateOfLibrary.NORMAL);
        } else {
            super.onBackPressed();
        }
        // Turns off the transition animation in every branch, as onCreate does.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackStackChanged() {
        // The toolbar shows an up arrow while the search fragment is on the back stack and the
        // drawer icon otherwise.
        setupUpNavigation(getSupportFragmentManager().getBackStackEntryCount() > 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        // Disable the transition animation
        overridePendingTransition(0, 0);

        progressBar = (ProgressBar) findViewById(R.id.library_progress_bar);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) findViewById(R.id.search_button_library);
        // Connects the system search configuration registered for this activity's component to the
        // view.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Toolbar supplied by the base class; setToolbarTitle and setupUpNavigation both depend on
        // it.
        toolbar = getActionBarToolbar();
        deleteToolbar = findViewById(R.id.toolbar_library_delete);
        ImageButton exitLibrarySearchButton = (ImageButton) findViewById(R.id.library_done_with_edit);
        ImageButton deleteSelected = (ImageButton) findViewById(R.id.library_delete_icon);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        setToolbarTitle(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.library));

        // The done button in the delete toolbar returns the library to NORMAL.
        exitLibrarySearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStateOfLibrary(StateOfLibrary.NORMAL);
            }
        });

        deleteSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner and the orientation lock stay on until the deletion task's
                // onPostExecute clears them, so rotation cannot recreate the activity during the
                // delete.
                setSpinnerState(true);

                disableOrientationChanges();
                // Called without a null check, so this button depends on loadData or restoreState
                // having set the fragment.
                libraryFragment.deleteSelectedCatalogs();
            }
        });

        // Must run before restoreState, which reads the view model's query, state and article
        // flag.
        viewModel = new ViewModelProvider(this).get(LibraryViewModel.class);
        // Either reuses the fragments the fragment manager kept after recreation or starts a fresh
        // load.
        restoreState();

        // Back stack changes switch the navigation icon; onPostCreate runs the same handler once
        // for the starting state.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        setupSearchView();

        // Show an info message passed in the intent extras
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey(INFO_MESSAGE_TO_DISPLAY_IN_LIBRARY)) {
            // The extra is removed after the dialog is shown, so a later check of this intent does
            // not show the dialog again.
            showInfoMessage(getIntent().getStringExtra(LibraryActivity.INFO_MESSAGE_TO_DISPLAY_IN_LIBRARY));
            getIntent().removeExtra(LibraryActivity.INFO_MESSAGE_TO_DISPLAY_IN_LIBRARY);
        }
        // Starts the download service each time the activity is created.
        new DownloadManager().startService();
    }

    @Override
    protected void onDestroy() {
        if (dataLoadTask != null) {
            // Cancels a pending load so that its onPostExecute does not touch the destroyed
            // activity.
            dataLoadTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    public void onNoItemsSelectedToDelete() {
        // Only DELETING falls back to NORMAL; LOCKED_DELETING stays even when the selection is
        // empty.
        if (viewModel.getStateOfLibrary() == StateOfLibrary.DELETING) {
            setStateOfLibrary(StateOfLibrary.NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops focus on leaving; if the field had focus, this also triggers the search tracking
        // in the focus listener.
        clearSearchViewFocus();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sets the navigation icon to match the back stack that was restored with the activity.
        onBackStackChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        TrackingUtilities.INSTANCE.trackScreenOpening("Library");

        // Refresh the library if the auto delete setting has changed
        if (!autoDeleteSetting.equals(ReaderPreferenceUtilities.getPreferencesString("auto_delete", appResources.getString(R.string.auto_delete_default_value)))) {
            // The stored setting is updated only when the fragment exists, so a change seen before
            // the fragment exists is checked again on the next resume.
            if (libraryFragment != null) {
                libraryFragment.notifyDataSetChanged();
                autoDeleteSetting = ReaderPreferenceUtilities.getPreferencesString("auto_delete", appResources.getString(R.string.auto_delete_default_value));
            }
        }
    }

    @Override
    public void openArticle(final Catalog selectedCatalog, final String articleId) {
        // Reads the catalog again by customer and catalog number so that the current database row
        // is used; if no row is found, a toast is shown and the library reloads.
        new AsyncTask<Void, Void, Catalog>() {
            @Override
            protected Catalog doInBackground(Void... params) {
                //Get catalog from id
                return DatabaseHelper.getDatabaseHelper().getCatalog(selectedCatalog.getCustomer(), selectedCatalog.getCatalog());
            }

            @Override
            protected void onPostExecute(Catalog catalog) {
                if (ActivityUtility.isDestroyed(LibraryActivity.this)) {
                    return;
                }
                if (catalog != null) {
                    // The helper builds the intent that opens this article from the catalog that
                    // was read again.
                    Intent intent = LibraryCoverImageCardHelper.getDynamicArticleIntent(LibraryActivity.this, catalog.getCustomer(), catalog.getCatalog(), articleId);
                    startActivity(intent);
                } else {
                    Toast.makeText(LibraryActivity.this, ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.unable_to_open), Toast.LENGTH_SHORT).show();
                    loadData();
                }
            }
        }.execute();
    }

    /**
     * Open the selected catalog in SpreadActivity.
     *
     * @param catalog the selected catalog
     * @param sharedImageView the cover image view
     */
    @Override
    @SuppressLint("NewApi")
    public void openSpreadWithTransition(final Catalog catalog, final ImageView sharedImageView) {
        // Same fresh lookup as openArticle; if the catalog is missing, a toast is shown and the
        // library reloads.
        new AsyncTask<Void, Void, Catalog>() {
            @Override
            protected Catalog doInBackground(Void... params) {
                //Get catalog from id
                return DatabaseHelper.getDatabaseHelper().getCatalog(catalog.getCustomer(), catalog.getCatalog());
            }

            @Override
            protected void onPostExecute(Catalog catalog) {
                if (ActivityUtility.isDestroyed(LibraryActivity.this)) {
                    return;
                }
                if (catalog != null) {
                    Intent intent = new Intent(LibraryActivity.this, SpreadActivity.class);
                    // The spread screen gets the catalog and this activity's class string as
                    // string-keyed extras, and is started for a result with request code 0.
                    intent.putExtra("com.velrotor.reader.catalog", catalog);
                    intent.putExtra("com.velrotor.reader.class_name", LibraryActivity.class.toString());

                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(LibraryActivity.this, ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.unable_to_open), Toast.LENGTH_SHORT).show();
                    loadData();
                }
            }
        }.execute();
    }

    @Override
    public void setSpinnerState(boolean visible) {
        // GONE, rather than INVISIBLE, so a hidden bar takes no layout space.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setStateOfLibrary(StateOfLibrary state) {
        if (libraryFragment != null) {
            // Both deleting states put the fragment into selection mode and show the delete
            // toolbar. The fragment is skipped while it is null, but the state is still stored so
            // restoreState can apply it again.
            libraryFragment.setDeletingMode(state == StateOfLibrary.DELETING || state == StateOfLibrary.LOCKED_DELETING);
        }
        showDeletingModeToolbar(state == StateOfLibrary.DELETING || state == StateOfLibrary.LOCKED_DELETING);
        // Stored last, after the views have been updated to match.
        viewModel.setStateOfLibrary(state);
    }

    protected void setupUpNavigation(boolean upNavigation) {
        // Each call replaces the listener, so only one navigation handler is active: up leaves
        // search, and the drawer icon opens the start drawer.
        if (upNavigation) {
            toolbar.setNavigationIcon(R.drawable.ic_menu_up);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitSearch(true);
                }
            });
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_drawer);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }
    }

    public void showDeletingModeToolbar(boolean show) {
        if (show) {
            if (deleteToolbar.getVisibility() == View.INVISIBLE) {
                // Moves from minus its height to zero over 250 ms, so a 56 px toolbar goes from
                // translationY -56 to 0; it becomes visible at the start, when it is still fully
                // off its place.
                ValueAnimator slide = ValueAnimator.ofFloat(-deleteToolbar.getHeight(), 0f);

                slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        deleteToolbar.setTranslationY((Float) animation.getAnimatedValue());
                    }
                });

                slide.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        deleteToolbar.setVisibility(View.VISIBLE);
                    }
                });
                slide.setDuration(250);
                slide.start();
            }
        } else {
            // Only a visible toolbar is hidden. It ends INVISIBLE, not GONE, so it keeps its
            // laid-out height for the next slide-in.
            if (deleteToolbar.getVisibility() == View.VISIBLE) {
                ValueAnimator slide = ValueAnimator.ofFloat(0f, -deleteToolbar.getHeight());

                slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        deleteToolbar.setTranslationY((Float) animation.getAnimatedValue());
                    }
                });
                slide.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        deleteToolbar.setVisibility(View.INVISIBLE);
                    }
                });
                slide.setDuration(250);
                slide.start();
            }
        }
    }

    /**
     * Show the info message as alert dialog.
     *
     * @param message the info message to show
     */
    public void showInfoMessage(String message) {
        // Cancelable, so back dismisses the dialog as well as the OK button.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(appResources.getString(R.string.info));
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    private void setupSearchView() {
        // Tapping the search icon hides the title so the field fills the toolbar, and sets the
        // query to empty rather than null, since restoreState reads a non-null query as an active
        // search.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToolbarTitle("");
                searchView.setQueryHint(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.search_in_library));
                viewModel.setSearchQuery("");

                // Search fragment
                if (searchFragment == null) {
                    searchFragment = LibrarySearchFragment.newInstance();
                }
                // Reuses an existing search fragment and puts it on the back stack, so
                // popBackStack in exitSearch brings back the library fragment.
                getSupportFragmentManager().beginTransaction().replace(R.id.library_fragment_placeholder, searchFragment, SEARCH_FRAGMENT_TAG)
                        .addToBackStack(SEARCH_FRAGMENT_TAG).commit();
                setStateOfLibrary(StateOfLibrary.SEARCHING);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true consumes the close event, so the view's default close handling
                // does not run and search mode stays.
                viewModel.setSearchQuery("");
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String query) {

                if (searchFragment != null) {
                    // The query is stored only once a search fragment exists.
                    viewModel.setSearchQuery(query);
                }

                // Below three characters no search runs, and in SEARCHING the old results are
                // cleared: "ab" clears them, while "abc" starts a search.
                if (query.length() < 3) {
                    if (viewModel.getStateOfLibrary() == StateOfLibrary.SEARCHING) {
                        // Reset search result
                        viewModel.getSearchResults().clear();
                        searchFragment.removeSearchResultsFromView();
                    }
                    return false;
                }

                setSpinnerState(true);
                // An unfinished task is cancelled with interruption; a cancelled task never
                // reaches onPostExecute, so its results cannot overwrite newer ones.
                if (searchTask != null && (searchTask.getStatus() == AsyncTask.Status.RUNNING || searchTask.getStatus() == AsyncTask.Status.PENDING)) {
                    searchTask.cancel(true);
                }
                searchTask = new AsyncTask<Void, Void, ArrayList<Article>>() {

                    @Override
                    protected ArrayList<Article> doInBackground(Void... voids) {
                        if (libraryFragment != null) {
                            // Searches the loaded catalogs and passes the searchTask field along
                            // with them; if no library fragment has been set, the result is an
                            // empty list.
                            return SearchHelper.searchLocal(viewModel.getCatalogs(), query, searchTask);
                        } else {
                            return new ArrayList<>();
                        }
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Article> articles) {
                        // Get results and insert into fragment
                        viewModel.getSearchResults().clear();
                        viewModel.getSearchResults().addAll(articles);
                        searchFragment.updateSearchResults();

                        // Remembered for tracking when focus leaves the field.
                        lastTrackedQuery = query;
                        setSpinnerState(false);
                    }
                };
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit only hides the keyboard by dropping focus, since text changes already
                // produce the results.
                searchView.clearFocus();
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss, the last finished query and its result count are reported once.
                if (!hasFocus) {
                    if (lastTrackedQuery != null) {
                        TrackingUtilities.INSTANCE.trackSearch(null, lastTrackedQuery, AbstractTracker.Action.Local, viewModel.getSearchResults().size());
                        lastTrackedQuery = null;
                    }
                }
            }
        });
    }

    private void restoreState() {
        // The fragment manager keeps fragments across recreation; a found library fragment means
        // data was already loaded into the view model.
        libraryFragment = (LibraryFragment) getSupportFragmentManager().findFragmentByTag(LIBRARY_FRAGMENT_TAG);
        if (libraryFragment != null) {
            // A non-null query means a search was active, because a search click sets it to "" and
            // exitSearch sets it to null.
            if (viewModel.getSearchQuery() != null) {
                searchFragment = (LibrarySearchFragment) getSupportFragmentManager().findFragmentByTag(SEARCH_FRAGMENT_TAG);
                searchView.onActionViewExpanded();
                searchView.setQuery(viewModel.getSearchQuery(), false);
                setStateOfLibrary(StateOfLibrary.SEARCHING);
                setToolbarTitle("");
            }
            // The stored state is applied last, so it wins over the SEARCHING set just above.
            setStateOfLibrary(viewModel.getStateOfLibrary());
            searchView.setVisibility(viewModel.getHasArticles() ? View.VISIBLE : View.GONE);
            setSpinnerState(false);
        } else {
            // With no library fragment, the data is loaded from the database.
            loadData();
        }
    }

    /**
     * Set setHasArticles to true if any catalog in the list has articles.
     *
     * @param catalogs - The catalogs to check
     */
    private void updateHasArticles(List<Catalog> catalogs) {
        // Reset first, so the flag ends false when the list is empty or no catalog has articles;
        // the loop stops at the first match.
        viewModel.setHasArticles(false);
        for (Catalog catalog : catalogs) {
            if (DatabaseHelper.getDatabaseHelper().hasArticles(catalog, null)) {
                viewModel.setHasArticles(true);
                break;
            }
        }
    }

    /**
     * Quit search state of library replace the LibrarySearchFragment with LibraryFragment and collapse the SearchView.
     *
     * @param collapseSearchView to collapse the search view being true.
     */
    private void exitSearch(boolean collapseSearchView) {
        if (collapseSearchView) {
            // Both callers pass true.
            searchView.onActionViewCollapsed();
        }
        setToolbarTitle(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.library));
        setStateOfLibrary(StateOfLibrary.NORMAL);
        searchView.setQuery("", false);
        // Null, rather than empty, tells restoreState that no search is active.
        viewModel.setSearchQuery(null);
        // Dropped so that the next search click creates a new fragment.
        searchFragment = null;

        // Pops the search transaction, which brings back the library fragment and fires
        // onBackStackChanged to restore the drawer icon.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected String getSelfNavDrawerItem() {
        // Returned to the base class to name this screen's drawer item.
        return "nav_drawer_item_library";
    }

    private void setToolbarTitle(String title) {
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.library_toolbar_title);
        toolbarTitle.setText(title);
        // An empty title hides the text and lets the search view fill the toolbar width; otherwise
        // the search view wraps its content beside the title.
        if (TextUtils.isEmpty(title)) {
            toolbarTitle.setVisibility(View.GONE);
            searchView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            toolbarTitle.setVisibility(View.VISIBLE);
            searchView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * NORMAL shows the library; SEARCHING goes with the search fragment. DELETING and
     * LOCKED_DELETING both show selection mode and the delete toolbar, and differ only in that
     * onNoItemsSelectedToDelete ends DELETING.
     */
    public enum StateOfLibrary {
        NORMAL,
        SEARCHING,
        DELETING,
        LOCKED_DELETING
    }
}
