/*
 * Shows a RecyclerView grid of provisional items loaded from KioskRepository for the titles in the
 * fragment arguments, either as the latest issues or as related publications. onCreate reads every
 * argument, and onCreateView builds the views and then fetches items or shows a preset or restored
 * list. With the archive enabled, a background task finds the earliest date. That date bounds the
 * endless scroll listener and the date and year pickers. findProvisionalOnTheSelectedDate reloads
 * the list from a picked date and scrolls to the nearest match. mProvisionals is the working list
 * shared by the adapter setup, the scroll listener and the insert logic.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.Application;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.model.Provisional;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.ApiDateDirections;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.dialogs.DatePickerDialogFragment;
import com.velrotor.reader.fragments.dialogs.YearPickerDialogFragment;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.EndlessScrollListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import org.json.JSONObject;

public class KioskGridFragment extends BaseFragment implements KioskFragment, NotifyKioskContent {

    private static final String logTag = KioskGridFragment.class.getSimpleName();

    /**
     * Argument keys read in onCreate; any key absent from the Bundle falls back to the default
     * given there.
     */
    public static final String ENABLE_ARCHIVE = "com.velrotor.areader.enable_archive";
    public static final String TITLES = "com.velrotor.areader.titles_in_grid_kiosk_fragment";
    public static final String KIOSK_DEMO_PROVISIONAL = "com.velrotor.areader.kiosk_demo_provisional";
    public static final String PROVISIONALS_TO_EXCLUDE = "com.velrotor.reader.archive_kiosk_fragment_exclude_provisionals";
    public static final String POSITION = "extra_position";
    public static final String RELATED_TAGS = "related_tags";
    public static final String RELATED_MATCH_TAGS = "related_match_tags";
    public static final String RELATED_TAGS_MODE = "related_tags_mode";
    public static final String RELATED_LIMIT = "related_limit";
    public static final String SHOW_RELATED_PUBLICATIONS = "com.velrotor.areader.show_related";
    public static final String PROVISIONAL_LIST_KEY = "com.velrotor.reader.archive_kiosk_fragment_provisional_list";
    public static final String LOAD_COVER_IMAGE_ON_TAB_SELECTION = "extra_load_cover_image_on_tab_selection";
    public static final String INITIAL_PROVISIONAL_COUNT = "com.velrotor.areader.initial_provisional_count";
    public static final String SECTIONS_UNDER_COVER_CARD = "com.velrotor.areader.sections_under_cover_card";
    public static final String TOOLBAR_TOP_PADDING = "com.velrotor.areader.toolbar_top_padding";

    private boolean showRelated;
    private String relatedTags;
    private String relatedMatchTags;
    private String relatedTagsMode;
    private int relatedLimit;
    protected JSONObject mConfig;
    protected KioskGridAdapter mAdapter;
    protected GridLayoutManager mLayoutManager;
    /**
     * Working list behind the grid; insertProvisionals grows it at either end, and the fetch
     * callbacks clear and refill it.
     */
    protected ArrayList<ProvisionalKt.ProvisionalItem> mProvisionals = new ArrayList<>();
    /**
     * Items removed from every loaded batch with removeAll, so matching relies on ProvisionalItem
     * equality; null when no PROVISIONALS_TO_EXCLUDE argument was given.
     */
    protected ArrayList<ProvisionalKt.ProvisionalItem> mExcludes = new ArrayList<>();
    protected ProvisionalKt.ProvisionalItem mDemoProvisional;
    protected int mPosition;
    private String title = Application.getVR().getString(R.string.archive_title);
    /**
     * Evaluated once when the fragment is constructed, giving 2 columns on big screens or in
     * landscape and 1 otherwise; setupAdapter's span lookup reuses it as the full-row width.
     */
    protected int mAmountOfGridSpans = Screen.isBigScreen() || Screen.isInLandscape() ? 2 : 1;
    protected KioskFragment.OnScrolledListener mOnScrolledListener;
    /**
     * Gates the FAB and the top photo; set from setUserVisibleHint and raised in onResume.
     */
    protected boolean mVisible;
    protected boolean mIsSectionsUnderCoverCard;
    private boolean toolbarTopPadding;

    //Archive variables
    public boolean mArchiveEnable;
    private int initialProvisionalCount;
    /**
     * Lower bound for the pickers and endless scroll; stays null until the archive date task
     * finishes.
     */
    private Date minDate;
    /**
     * Upper bound for the pickers and endless scroll; assigned only in onCreate and only when the
     * archive is enabled.
     */
    private Date maxDate;
    /**
     * Reset in onCreate to the current time in the Europe/Copenhagen zone; used as the fallback
     * minDate and for the not-found message date.
     */
    public Calendar mCalendar = Calendar.getInstance();
    private EndlessScrollListener endlessScrollListener;
    /**
     * Counts the extra days findIndexForDate has stepped forward; reset to 0 before each new
     * search.
     */
    private int searchDayCount = 0;

    private ArchiveSearchActivity.GetDatesFromTitles datesTask;
    /**
     * Set by findIndexForDate when the exact date was missing, then cleared once the not-found
     * snackbar logic has run.
     */
    private boolean dateNotFound;
    private boolean loadCoverImageOnTabSelection;

    protected BaseActivity mActivity;
    protected ProgressBar mProgressBar;
    private FloatingActionButton archiveFab;
    private View emptyStateLayout;
    private VolatileResources resources;

    protected RecyclerView mRecyclerView;
    protected String[] mTitles;

    @Inject
    public KioskRepository kioskRepository;

    public static KioskGridFragment newInstance(Bundle bundle) {
        KioskGridFragment frg = new KioskGridFragment();
        frg.setArguments(bundle);
        return frg;
    }



    /**
     * Picks the year picker or the date picker from a boolean resource. The button is shown only
     * when the fragment is visible, minDate is known and at least one item is loaded.
     */
    private void setupArchiveButton() {
        if (archiveFab != null) {
            if (resources.getBoolean(R.bool.archive_year_picker)) {
                archiveFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showYearPicker();
                    }
                });
            } else {
                archiveFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDatePicker();
                    }
                });
            }
            if (mVisible && minDate != null && mProvisionals.size() > 0)
                archiveFab.show();
            else
                archiveFab.hide();
        }
    }

    /**
     * Starts a new date-interval task only if none exists or the last one has finished. This
     * matters because both onCreateView and notifyKioskFragmentSelected call this method.
     */
    protected void executeFetchingArchiveDateInterval() {
        if (datesTask == null || datesTask.getStatus() == AsyncTask.Status.FINISHED) {
            datesTask = new ArchiveSearchActivity.GetDatesFromTitles(mTitles) {
                @Override
                protected void onPostExecute(Pair<String, String> dateInterval) {
                    super.onPostExecute(dateInterval);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // Any failure, including a null interval or an unparsable first value, drops
                    // to the catch. There minDate becomes the onCreate timestamp, so the later
                    // format calls in setupEndlessScroll still get a non-null date.
                    try {
                        minDate = sdf.parse(dateInterval.first);
                    } catch (Exception e) {
                        L.w(logTag, e.getMessage(), e);
                        minDate = mCalendar.getTime();
                    }

                    // Must follow the minDate assignment, because setupEndlessScroll formats
                    // minDate and maxDate. maxDate was already set in onCreate, since this path
                    // runs only with the archive enabled.
                    setupEndlessScroll();
                    setupArchiveButton();
                }
            };
            datesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected void executeFetchingProvisionals() {
        final Single<ProvisionalKt> single;
        // Related mode uses the selected region's titles only when the regionalized_related_tabs
        // flag is on and that region has titles. Otherwise it falls back to this fragment's own
        // titles.
        if (showRelated) {
            final String[] titles = UserConfig.getTitlesFromSelectedRegion(UserConfig.getSelectedKiosk());
            if (!resources.getBoolean(R.bool.regionalized_related_tabs) || titles == null) {
                single = kioskRepository.getRelated(mTitles, new String[]{}, relatedTags, relatedMatchTags, relatedTagsMode, relatedLimit);
            } else {
                single = kioskRepository.getRelated(titles, new String[]{}, relatedTags, relatedMatchTags, relatedTagsMode, relatedLimit);
            }
        } else {
            // The third argument is the initial count: from INITIAL_PROVISIONAL_COUNT, or else 4
            // on big or landscape screens and 2 otherwise.
            single = kioskRepository.getProvisionals(
                    mTitles,
                    "tomorrow",
                    initialProvisionalCount
            );
        }

        // Work is subscribed on the io scheduler and results are delivered on the main thread, so
        // the callbacks may update views.
        single
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        kt -> {

                            // On success the grid is replaced rather than appended. Excluded items
                            // are filtered out, the list is refilled and a fresh adapter is built.
                            // The spinner, FAB and top photo are then updated.
                            final List<ProvisionalKt.ProvisionalItem> provisionalItems = kt.getProvisionalItems();
                            if (mExcludes != null) {
                                provisionalItems.removeAll(mExcludes);
                            }

                            mProvisionals.clear();
                            mProvisionals.addAll(provisionalItems);
                            setupAdapter();
                            mProgressBar.setVisibility(View.GONE);


                            updateFabVisibility();
                            if (mVisible)
                                loadTopPhoto();
                        },
                        error -> {
                            // On error only the spinner is hidden, and mProvisionals and the
                            // adapter keep their previous contents.
                            mProgressBar.setVisibility(View.GONE);
                        }
                );

    }

    /**
     * Precondition: setupEndlessScroll and setupAdapter must have run, because
     * endlessScrollListener and mAdapter are dereferenced in the success callback.
     * showSelectedNotFound controls whether a shifted match is reported.
     */
    public void findProvisionalOnTheSelectedDate(Calendar mSearchCalender, final boolean showSelectedNotFound) {
        // The search time is copied into a Copenhagen-zoned calendar, so the request date and
        // findIndexForDate's comparisons use the same zone as formatDate.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        calendar.setTimeInMillis(mSearchCalender.getTimeInMillis());

        mActivity.setSpinnerState(true);

        // Passes 6 in the slot that executeFetchingProvisionals fills with
        // initialProvisionalCount.
        kioskRepository.getProvisionals(
                mTitles,
                formatDate(calendar),
                6)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        kt -> {

                            final List<ProvisionalKt.ProvisionalItem> provisionalItems = kt.getProvisionalItems();
                            // The list is cleared only when the response has items, so an empty
                            // result keeps the current grid and simply appends nothing.
                            if (!provisionalItems.isEmpty()) {
                                mProvisionals.clear();
                            }

                            // Appended as PAST, so the fetched batch lands at the bottom of the
                            // now-empty list in response order.
                            insertProvisionals(provisionalItems, ApiDateDirections.PAST.INSTANCE);

                            endlessScrollListener.updateProvisionalList(mProvisionals);
                            mAdapter.notifyDataSetChanged();

                            // Reset before searching so the one-year forward window starts from
                            // the selected day.
                            searchDayCount = 0;

                            // findIndexForDate may advance calendar day by day. For example, a
                            // pick on a day with no issue but an issue two days later returns that
                            // item's index and sets dateNotFound.
                            final int position = findIndexForDate(calendar);
                            if (position > -1) {
                                mRecyclerView.smoothScrollToPosition(position);
                            }

                            mActivity.setSpinnerState(false);

                            // No snackbar when the exact date matched. When a later date matched,
                            // a message appears only if showSelectedNotFound is set. When nothing
                            // matched within the window, the publication_not_found message is
                            // shown.
                            if (dateNotFound) {
                                String message = null;
                                String date = DateHelper.convertYYYYMMDD2Format(formatDate(mCalendar), resources.getString(R.string.archive_kiosk_date));

                                if (position >= 0 && position < mProvisionals.size()) {
                                    if (showSelectedNotFound) {
                                        // Selected provisional not found
                                        String selectedPeriodical = DateHelper.convertYYYYMMDD2Format(mProvisionals.get(position).getPublicationDate(), resources.getString(R.string.archive_kiosk_date));
                                        message = resources.getString(R.string.selected_provisional_not_found, date, selectedPeriodical);
                                    }
                                } else {
                                    // No provisionals in period
                                    message = resources.getString(R.string.publication_not_found, date);
                                }
                                // getView can be null if the view was destroyed before the
                                // response arrived, so the snackbar is skipped then.
                                View view = getView();
                                if (message != null && view != null)
                                    Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
                                dateNotFound = false;
                            }
                        },
                        error -> {
                            mActivity.setSpinnerState(false);
                        }
                );
    }

    /* Life cycle overrides below */

    @Override
    public void injectDaggerComponent() {
        // Requires an attached activity, because getActivity().getApplication() is dereferenced.
        GenericComponentWrapper.Companion.getGenericComponent(getActivity().getApplication()).inject(this);
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Must run before any scroll listener or adapter setup, because those use mRecyclerView and
     * mLayoutManager created here.
     */
    protected void initiateVariables(View view) {
        mLayoutManager = new GridLayoutManager(Application.getAppContext(), mAmountOfGridSpans);
        mRecyclerView = view.findViewById(R.id.archive_recycler_view);
        archiveFab = view.findViewById(R.id.archive_fab);
        // On a first creation minDate is still null, so the FAB starts invisible until the archive
        // task reports a minimum date.
        if (!mArchiveEnable || minDate == null) {
            archiveFab.setVisibility(View.INVISIBLE);
        } else {
            archiveFab.setVisibility(View.VISIBLE);
        }
        setupEmptyStateWaterMark(view);
        mProgressBar = view.findViewById(R.id.progress);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Pushes the grid content down by the action bar height while keeping the other three
        // paddings.
        if (toolbarTopPadding) {
            mRecyclerView.setPadding(
                    mRecyclerView.getPaddingLeft(),
                    ResourcesUtilities.getActionBarHeight(),
                    mRecyclerView.getPaddingRight(),
                    mRecyclerView.getPaddingBottom());
        }
    }

    /**
     * Mutates the caller's list by removing excludes. FUTURE batches are prepended and PAST
     * batches appended, and any other direction is ignored. The adapter gets a fresh copy plus a
     * range notification. For example, with 10 items and 3 new PAST items it notifies insertion at
     * 10 for 3 items, while FUTURE notifies at 0 for 3.
     */
    public void insertProvisionals(List<ProvisionalKt.ProvisionalItem> provisionalItems,ApiDateDirections direction) {

        if (mExcludes != null) {
            provisionalItems.removeAll(mExcludes);
        }

        if (provisionalItems.size() > 0) {
            // Captured before adding, so it is the index where an appended batch begins.
            final int originalPosition = mProvisionals.size();
            if (direction instanceof ApiDateDirections.FUTURE) {
                mProvisionals.addAll(0, provisionalItems);
                if (mAdapter != null) {
                    mAdapter.mListOfProvisionals = new ArrayList<>(mProvisionals);
                    mAdapter.notifyItemRangeInserted(0, provisionalItems.size());
                }

                L.d(logTag, "Provisional count inserted at the top: " + provisionalItems.size());
            } else if (direction instanceof ApiDateDirections.PAST) {
                mProvisionals.addAll(provisionalItems);
                if (mAdapter != null) {
                    mAdapter.mListOfProvisionals = new ArrayList<>(mProvisionals);
                    mAdapter.notifyItemRangeInserted(originalPosition, provisionalItems.size());
                }

                L.d(logTag, "Provisional count inserted at the bottom: " + provisionalItems.size());
            }
        }
    }

    /**
     * Runs only when LOAD_COVER_IMAGE_ON_TAB_SELECTION was set and items exist. A non-empty static
     * image resource wins over the first item's cover URL, and only a KioskActivity host receives
     * it.
     */
    protected void loadTopPhoto() {
        if (loadCoverImageOnTabSelection && mProvisionals != null && !mProvisionals.isEmpty()) {
            String imageUrl = resources.getString(R.string.top_photo_static_image);
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = mProvisionals.get(0).getCoverImageUrl();
            }

            if (mActivity instanceof KioskActivity) {
                ((KioskActivity) mActivity).loadTopPhoto(imageUrl);
            }
        }
    }

    @Override
    public void notifyKioskFragmentReset() {
        scrollToTop();
    }

    /**
     * Reselecting the tab rebuilds the scroll handling. With the archive on, the endless listener
     * is recreated when the date task finishes, because a running task is not restarted.
     */
    @Override
    public void notifyKioskFragmentSelected() {
        //Setup endless scroll
        if (mArchiveEnable)
            executeFetchingArchiveDateInterval();
        else
            setupOnScrollListener();

        //Scroll to top
        scrollToTop();

        //Load cover image
        loadTopPhoto();

    }

    /**
     * The host must implement OnScrolledListener; otherwise attaching fails with a
     * ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mOnScrolledListener = (KioskFragment.OnScrolledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnScrolledListener");
        }
    }

    /**
     * getArguments is dereferenced throughout, so the fragment must be created with a Bundle, as
     * newInstance does.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (BaseActivity) getActivity();
        resources = Application.getVR();

        mConfig = AppConfig.getConfig().getNavigation().getSelectedKiosk();

        mCalendar = Calendar.getInstance();
        mCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

        mPosition = getArguments().getInt(POSITION, -1);
        if (getArguments().containsKey(TITLES)) {
            mTitles = getArguments().getStringArray(TITLES);
        }

        mArchiveEnable = getArguments().getBoolean(ENABLE_ARCHIVE, resources.getBoolean(R.bool.archive));
        loadCoverImageOnTabSelection = getArguments().getBoolean(LOAD_COVER_IMAGE_ON_TAB_SELECTION, false);
        mIsSectionsUnderCoverCard = getArguments().getBoolean(SECTIONS_UNDER_COVER_CARD, false);
        showRelated = getArguments().getBoolean(SHOW_RELATED_PUBLICATIONS, false);
        relatedTags = getArguments().getString(RELATED_TAGS, "");
        relatedMatchTags = getArguments().getString(RELATED_MATCH_TAGS, "");
        relatedTagsMode = getArguments().getString(RELATED_TAGS_MODE, "");
        relatedLimit = getArguments().getInt(RELATED_LIMIT, 30);

        initialProvisionalCount = getArguments().getInt(INITIAL_PROVISIONAL_COUNT, Screen.isBigScreen() || Screen.isInLandscape() ? 4 : 2);
        mExcludes = (ArrayList<ProvisionalKt.ProvisionalItem>) getArguments().getSerializable(PROVISIONALS_TO_EXCLUDE);
        toolbarTopPadding = getArguments().getBoolean(TOOLBAR_TOP_PADDING, false);

        // A demo item is taken from the arguments only until the has_demo_catalog_been_downloaded
        // preference becomes true.
        if (!ReaderPreferenceUtilities.getPreferenceBoolean("has_demo_catalog_been_downloaded")) {
            mDemoProvisional = (ProvisionalKt.ProvisionalItem) getArguments().getSerializable(KIOSK_DEMO_PROVISIONAL);
        }

        // A saved state wins over PROVISIONAL_LIST_KEY. The preset list is filtered against the
        // excludes before it is added, while the restored list is used as saved.
        if (savedInstanceState != null) {
            mProvisionals = (ArrayList<ProvisionalKt.ProvisionalItem>) savedInstanceState
                    .getSerializable("com.velrotor.reader.list_of_provisionals_in_archive_kiosk_fragment");
        } else if (getArguments().containsKey(PROVISIONAL_LIST_KEY)) {
            ArrayList<ProvisionalKt.ProvisionalItem> items = (ArrayList<ProvisionalKt.ProvisionalItem>) getArguments().getSerializable(PROVISIONAL_LIST_KEY);
            if (items != null) {
                if (mExcludes != null) {
                    items.removeAll(mExcludes);
                }
                mProvisionals.addAll(items);
            }
        }

        // maxDate defaults to now. For a first-time preset list it becomes 23:00, Copenhagen time,
        // on the first item's publication date, so that whole day is still selectable. If parsing
        // fails it stays at now.
        if (mArchiveEnable) {
            maxDate = mCalendar.getTime();
            if (mProvisionals.size() > 0 && savedInstanceState == null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
                try {
                    maxDate = sdf.parse(mProvisionals.get(0).getPublicationDate());
                    maxDate.setHours(23);
                } catch (ParseException e) {
                    L.e(logTag, e.getMessage(), e);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.kiosk_grid_fragment, container, false);

        // The views must exist before the scroll setup below, because the plain scroll listener is
        // attached to mRecyclerView.
        initiateVariables(view);

        if (mArchiveEnable)
            executeFetchingArchiveDateInterval();
        else
            setupOnScrollListener();

        // Fetches only when nothing was preset or restored and titles were given. Otherwise the
        // adapter is built from the existing list, which may be empty and then shows the empty
        // state.
        if (mProvisionals.size() == 0 && mTitles != null) {
            executeFetchingProvisionals();
        } else {
            setupAdapter();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the scroll callbacks stop referencing the detached host.
        mOnScrolledListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // mVisible is only ever raised here, never lowered; only setUserVisibleHint(false) turns
        // it off.
        if (!mVisible) {
            mVisible = getUserVisibleHint();
        }

        if (mVisible) {
            updateFabVisibility();
            loadTopPhoto();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back, so the grid is restored without a new fetch.
        outState.putSerializable("com.velrotor.reader.list_of_provisionals_in_archive_kiosk_fragment", mProvisionals);
    }

    /* Other class-specific methods */

    public void scrollToTop() {
        if (mRecyclerView != null) {
            if (isAdded()) {
                L.v(logTag, "Fragment " + title + " scrolling to top");
                mRecyclerView.scrollToPosition(0);
                // A second scroll is posted 100 ms later so position 0 is applied again after any
                // changes made in that short window.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollToPosition(0);
                    }
                }, 100);
            } else {
                L.e(logTag, "Fragment " + title + " is not added");
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mVisible = isVisibleToUser;

        updateFabVisibility();

        // Load top photo when fragment is actually visible
        if (mVisible) {
            loadTopPhoto();
        }
    }

    /**
     * Builds a new adapter over mProvisionals on every call. Any endless-scroll loading flag set
     * on the old adapter is not carried over.
     */
    protected void setupAdapter() {
        mAdapter = new KioskGridAdapter(mActivity, mProvisionals, mDemoProvisional, mIsSectionsUnderCoverCard, mArchiveEnable);
        mRecyclerView.setAdapter(mAdapter);
        // For example, with 2 columns a type-2 item spans both and every other item takes one;
        // with 1 column every item fills the row.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // View type 2 spans the full row
                if (mAdapter.getItemViewType(position) != 2) {
                    return 1;
                }
                return mAmountOfGridSpans;
            }
        });

        // The empty-state layout is visible exactly when the list is empty; it is skipped before
        // setupEmptyStateWaterMark has run.
        if (emptyStateLayout != null)
            emptyStateLayout.setVisibility(mProvisionals.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Top padding is the display height divided by the top_photo_height_divider resource, so 1920
     * px with a divider of 4 gives 480 px. A divider of 0 would throw ArithmeticException.
     */
    protected void setupEmptyStateWaterMark(final View view) {
        emptyStateLayout = view.findViewById(R.id.kiosk_empty_state_layout);
        Point size = new Point();
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            int topPhotoHeightDivider = resources.getInteger(R.integer.top_photo_height_divider);
            emptyStateLayout.setPadding(0, size.y / topPhotoHeightDivider, 0, 0);
        }

        TextView publicationText = view.findViewById(R.id.no_kiosk_items_text);
        publicationText.setText(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.no_publications));
    }

    /**
     * Used when the archive is off. It forwards this tab's position, the vertical offset and dy to
     * the host, but only once the grid has a first child.
     */
    protected void setupOnScrollListener() {
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                if (mRecyclerView.getChildAt(0) != null) {
                    int scrollOffset = mRecyclerView.computeVerticalScrollOffset();
                    mOnScrolledListener.scrollContent(mPosition, scrollOffset, dy);
                }
            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                // Don't react to scroll state
            }
        };

        if (mRecyclerView != null) {
            mRecyclerView.setOnScrollListener(onScrollListener);
        }
    }

    /**
     * Bounded by minDate and maxDate. This fragment is set as the target so the dialog can report
     * its choice back here.
     */
    protected void showDatePicker() {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setDates(minDate, maxDate);
        fragment.setTargetFragment(KioskGridFragment.this, 0);
        fragment.show(getFragmentManager(), "datePicker");
    }

    protected void showYearPicker() {
        YearPickerDialogFragment fragment = new YearPickerDialogFragment();
        fragment.setDates(minDate, maxDate);
        fragment.setTargetFragment(KioskGridFragment.this, 0);
        fragment.show(getFragmentManager(), "yearPicker");
    }

    /**
     * Produces yyyy-MM-dd in the Copenhagen zone, the form compared against getPublicationDate in
     * findIndexForDate.
     */
    @NonNull
    private String formatDate(Calendar calendar) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

        return sdf.format(calendar.getTime());
    }

    /**
     * Replaces any earlier scroll listener, including the plain one. The new listener is seeded
     * with the current list, the date bounds and this tab's position, and it also forwards scroll
     * events to the host.
     */
    private void setupEndlessScroll() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

        final String minDateString = sdf.format(minDate);
        final String maxDateString = sdf.format(maxDate);

        endlessScrollListener = new EndlessScrollListener(mLayoutManager, mProvisionals, minDateString, maxDateString, mPosition) {
            public AsyncTask<Void, Void, List<Provisional>> loadTask;

            @Override
            public boolean isLoading() {
                // Reports loading only while loadTask is set, unfinished and not cancelled;
                // otherwise every onLoadMore call may start a request.
                return loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED && !loadTask.isCancelled();
            }


            @Override
            public void onLoadMore(final String date, final ApiDateDirections direction, final int pageSize) {
                if (!isLoading()) {
                    L.d(logTag, "onLoadMore " + date);

                    mAdapter.setLoading(true);
                    mProgressBar.setVisibility(View.VISIBLE);

                    // Requests from the given date in the given direction with the listener's page
                    // size; 14 fills the remaining numeric slot. subscribeOn affects the whole
                    // chain wherever it is placed, so the request still runs on io.
                    kioskRepository
                            .getProvisionals(mTitles, date, 14, direction.getDirection(), pageSize)
                            .compose(bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    kt -> {
                                        mAdapter.setLoading(false);
                                        mProgressBar.setVisibility(View.GONE);

                                        // Inserting by the same direction keeps older pages at the
                                        // bottom and newer ones at the top. The updated list is
                                        // then handed back so the listener computes its next date
                                        // from it.
                                        insertProvisionals(kt.getProvisionalItems(), direction);

                                        // Update the ArrayList of Provisionals in EndlessScrollListener
                                        endlessScrollListener.updateProvisionalList(mProvisionals);
                                    },
                                    error -> {
                                        mAdapter.setLoading(false);
                                        mProgressBar.setVisibility(View.GONE);
                                    }
                            );
                }
            }

            @Override
            public void allItemIsInTheList() {
            }
        };

        mRecyclerView.setOnScrollListener(endlessScrollListener);
        endlessScrollListener.setOnScrolledListener(mOnScrolledListener);
    }

    /**
     * Acts only with the archive enabled. It resets any vertical offset, then shows the FAB only
     * when visible with items, without the minDate check that setupArchiveButton uses.
     */
    private void updateFabVisibility() {
        // Make sure the fab is in the correct state
        if (archiveFab != null && mArchiveEnable) {
            archiveFab.setTranslationY(0);
            if (mVisible && mProvisionals.size() > 0)
                archiveFab.show();
            else
                archiveFab.hide();
        }
    }

    /**
     * Returns the first index whose date equals the calendar day; when none matches, it steps
     * forward one day and retries. It stops after at most 366 extra days, since searchDayCount
     * runs from 0 to 365, and it never starts on an empty list. The caller's calendar is advanced
     * as a side effect.
     */
    private int findIndexForDate(Calendar calendar) {

        int position = -1;

        for (int i = 0; i < mProvisionals.size(); i++) {
            if (mProvisionals.get(i).getPublicationDate().equals(formatDate(calendar))) {
                position = i;
                break;
            }
        }

        if (position == -1 && searchDayCount <= 365 && mProvisionals.size() > 0) {
            //Search the provisionals again with the next day
            searchDayCount++;
            dateNotFound = true;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            position = findIndexForDate(calendar);
        }


        return position;
    }
}
