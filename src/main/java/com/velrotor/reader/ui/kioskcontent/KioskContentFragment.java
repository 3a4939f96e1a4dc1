/*
 * Shows one kiosk tab's content in a RecyclerView. onCreate reads the provisional, the demo
 * provisional, the RSS and video lists, and several flags from the arguments bundle. onCreateView
 * picks a phone list or a tablet staggered grid, then calls loadData. loadData fetches teasers
 * from the injected repository off the main thread and builds the adapter by reflection, using a
 * class name taken from the arguments. The chosen category filter survives recreation through the
 * saved state, is reapplied on every adapter rebuild and is shown as the checked filter menu item.
 * The host activity must implement OnScrolledListener and receives scroll offsets, and it can ask
 * the tab to scroll to the top or reload its top photo.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.trello.rxlifecycle3.android.RxLifecycleAndroid;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.YoutubeContentItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class KioskContentFragment extends BaseFragment implements IKioskContentFragment, NotifyKioskContent {

    private final static String LOG_TAG = KioskContentFragment.class.getSimpleName();

    /**
     * CATEGORY_GROUP is the filter submenu's group id. ALL and RSS are fixed item ids, and
     * category items get id 0. The ALL and RSS ids are also stored as decimal strings in
     * selectedCategory.
     */
    public static final int CATEGORY_GROUP = 1;
    public static final int CATEGORY_ALL = 100;
    public static final int CATEGORY_RSS = 101;
    /**
     * Keys of the arguments bundle. onCreate applies defaults when a key is absent.
     */
    public static final String PROVISIONAL = "provisional_id_content";
    public static final String DEMO_PROVISIONAL = "demo_provisional_id_content";
    public static final String POSITION = "position";
    public static final String RSS_ITEMS = "rss_items";
    public static final String YOUTUBE_ITEMS = "youtube_items";
    public static final String IS_FIRST_KIOSK_TAB = "is_first_kiosk_tab";
    public static final String CONTENT_ADAPTER_CLASS = "extra_content_adapter_class";
    public static final String LOAD_COVER_IMAGE_ON_TAB_SELECTION = "extra_load_cover_image_on_tab_selection";
    public static final String SECTIONS_UNDER_COVER_CARD = "sections_under_cover_card";
    public static final String OFF_SET_TO_FIRST_ITEM = "off_set_to_first_item";

    protected String mTitle;
    protected OnScrolledListener mOnScrolledListener;
    protected RecyclerView mRecyclerView;
    protected ProvisionalKt.ProvisionalItem mProvisional;
    protected ProvisionalKt.ProvisionalItem mDemoProvisional;
    protected List<FullRSS> mRssItems;
    protected List<YoutubeContentItem> mYouTubeItems;
    protected KioskContentAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected JSONObject mConfig;
    protected ProgressBar mProgressbar;
    protected boolean mIsFirstKioskTab = false;

    /**
     * Tab index reported with every scroll event. It is -1 when the arguments carry no position.
     */
    private int position;
    private boolean sectionsUnderCoverCard;
    private boolean loadCoverImageOnTabSelection;
    private String contentAdapterClass;
    /**
     * Holds either "100" (all), "101" (RSS) or a category title. The adapter filter and the
     * checked menu item are both derived from it.
     */
    private String selectedCategory = Integer.toString(CATEGORY_ALL);

    @Inject
    TeaserRepository teaserRepository;

    public static KioskContentFragment newInstance(Bundle bundle) {
        KioskContentFragment fragment = new KioskContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * On the phone, an offset is reported only once a first child is laid out. On the tablet, the
     * cast relies on onCreateView having chosen a StaggeredGridLayoutManager. If the first span's
     * first visible item is past position 0, the offset is reported as Integer.MAX_VALUE, so the
     * listener sees the tab as far scrolled. For example, first positions {3, 4} report MAX_VALUE,
     * while {0, 1} report the real offset.
     */
    private void setupOnScrollListener() {
        if (mRecyclerView != null) {
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int offset;
                    if (Application.isMobileEdition()) {
                        if (mRecyclerView.getChildAt(0) != null) {
                            offset = mRecyclerView.computeVerticalScrollOffset();
                            mOnScrolledListener.scrollContent(position, offset, dy);
                        }
                    } else {
                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mLayoutManager;
                        int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null);
                        offset = firstVisibleItemPositions.length > 0 && firstVisibleItemPositions[0] > 0 ? Integer.MAX_VALUE : mRecyclerView.computeVerticalScrollOffset();
                        mOnScrolledListener.scrollContent(position, offset, dy);
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }
            });
        }
    }

    /**
     * Loads the adapter class named in the arguments. That class needs a public constructor taking
     * exactly these nine parameter types, in this order. Any lookup or construction failure
     * becomes a RuntimeException. The method returns null when the fragment has no activity. A
     * collapse listener is passed only on the phone edition; elsewhere it is null, so the adapter
     * class must accept a null listener.
     */
    protected KioskContentAdapter getKioskContentAdapter(List<Teaser> teasers) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            try {
                OnListCollapsedListener listener = null;
                Constructor ctor = Class.forName(contentAdapterClass)
                        .getConstructor(
                                BaseActivity.class,
                                ProvisionalKt.ProvisionalItem.class,
                                List.class,
                                List.class,
                                List.class,
                                boolean.class,
                                ProvisionalKt.ProvisionalItem.class,
                                boolean.class,
                                OnListCollapsedListener.class);
                if (Application.isMobileEdition()) {
                    listener = new OnListCollapsedListener() {
                        @Override
                        public void listCollapsed(String categoryValue) {
                            scrollToCategoryCard(categoryValue);
                        }
                    };
                }

                return (KioskContentAdapter) ctor.newInstance(
                        activity,
                        mProvisional,
                        teasers,
                        mYouTubeItems,
                        mRssItems,
                        mIsFirstKioskTab,
                        mDemoProvisional,
                        sectionsUnderCoverCard,
                        listener
                );
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Class not found: " + contentAdapterClass, e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Constructor arguments does not match in " + contentAdapterClass, e);
            } catch (IllegalAccessException e) {
                L.e(LOG_TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            } catch (java.lang.InstantiationException e) {
                L.e(LOG_TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                L.e(LOG_TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    @Override
    public ProvisionalKt.ProvisionalItem getProvisional() {
        return mProvisional;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * Fills teaserRepository, which loadTeasers needs. It must run while the fragment has an
     * activity.
     */
    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getActivity().getApplication()).inject(this);
    }

    /**
     * Without a provisional, the adapter is built at once with null teasers and the spinner is
     * hidden. Otherwise a fresh list is filled asynchronously.
     */
    protected void loadData() {
        if (mProvisional != null) {
            loadTeasers(new ArrayList<>());
        } else {
            setupAdapter(null);
            setSpinnerState(false);
        }
    }

    /**
     * The request runs on the io scheduler and results arrive on the main thread. It is bound to
     * the fragment lifecycle, so callbacks stop once that lifecycle ends. The given list is filled
     * in place, only when the kiosk config's show_teaser_cards (defaulting to a resource flag) is
     * true. The adapter is built either way. On error the spinner is hidden but no adapter is set,
     * so the tab stays empty.
     */
    @SuppressLint("CheckResult")
    protected void loadTeasers(final List<Teaser> teasers) {
        teaserRepository.getTeasers(mProvisional.getCustomer(), mProvisional.getCatalog())
                .compose(RxLifecycleAndroid.bindFragment(lifecycle()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (mConfig.optBoolean("show_teaser_cards", Application.getVR().getBoolean(R.bool.use_teaser_cards_in_kiosk))) {
                        teasers.addAll(response);
                    }
                    setupAdapter(teasers);
                    setSpinnerState(false);
                }, e -> {
                    L.e(LOG_TAG, "Getting teasers failed", e);
                    setSpinnerState(false);
                });
    }

    /**
     * Runs only when the arguments asked for it and a provisional exists. A non-empty static URL
     * from resources wins over the provisional's cover image. Nothing is loaded unless the host is
     * a KioskActivity.
     */
    protected void loadTopPhoto() {
        if (loadCoverImageOnTabSelection && mProvisional != null) {
            String topPhotoUrl = getAppResources().getString(R.string.top_photo_static_image);
            if (TextUtils.isEmpty(topPhotoUrl)) {
                topPhotoUrl = mProvisional.getCoverImageUrl();
            }
            mProvisional.getCoverImageUrl();

            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof KioskActivity) {
                KioskActivity kioskActivity = (KioskActivity) activity;
                kioskActivity.loadTopPhoto(topPhotoUrl);
            }
        }
    }

    /**
     * Does nothing before setupAdapter has produced an adapter.
     */
    public void notifyContentAdapterDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyKioskFragmentReset() {
        scrollToTop();
    }

    /**
     * On the tablet edition, selecting a tab also reloads the top photo.
     */
    @Override
    public void notifyKioskFragmentSelected() {
        scrollToTop();
        // Soft update top photo
        if (!Application.isMobileEdition()) {
            loadTopPhoto();
        }
    }

    /**
     * Rethrows the failed cast with the host's description, so a host that forgets the interface
     * fails at attach time rather than on the first scroll.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mOnScrolledListener = (OnScrolledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnScrolledListener");
        }
    }

    /**
     * getArguments must be non-null. The position defaults to -1 and the adapter class to
     * KioskContentAdapter. When restoring, the title and selected category from the saved state
     * replace their defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = AppConfig.getConfig().getNavigation().getSelectedKiosk();
        mProvisional = (ProvisionalKt.ProvisionalItem) getArguments().getSerializable(PROVISIONAL);
        mDemoProvisional = (ProvisionalKt.ProvisionalItem) getArguments().getSerializable(DEMO_PROVISIONAL);
        mRssItems = (List<FullRSS>) getArguments().getSerializable(RSS_ITEMS);
        mYouTubeItems = (List<YoutubeContentItem>) getArguments().getSerializable(YOUTUBE_ITEMS);
        mIsFirstKioskTab = getArguments().getBoolean(IS_FIRST_KIOSK_TAB);
        sectionsUnderCoverCard = getArguments().getBoolean(SECTIONS_UNDER_COVER_CARD);
        loadCoverImageOnTabSelection = getArguments().getBoolean(LOAD_COVER_IMAGE_ON_TAB_SELECTION);
        position = getArguments().getInt(POSITION, -1);
        contentAdapterClass = getArguments().getString(CONTENT_ADAPTER_CLASS, KioskContentAdapter.class.getName());
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            selectedCategory = savedInstanceState.getString("selected_category");
        }
    }

    /**
     * Inflates only into a menu with no visible items, so a menu already filled is not duplicated.
     * It adds All, then RSS only when RSS items exist, then one id-0 item per adapter category.
     * The group is exclusive, so one item stays checked. mAdapter is non-null here, because
     * setupAdapter enables the options menu only after building it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!menu.hasVisibleItems()) {
            inflater.inflate(R.menu.kiosk_menu, menu);
            SubMenu subMenu = menu.findItem(R.id.menu_filter).getSubMenu();

            MenuItem allItem = subMenu.add(CATEGORY_GROUP, CATEGORY_ALL, 0, Application.getVR().getString(R.string.all));
            if (selectedCategory.equals(Integer.toString(CATEGORY_ALL))) {
                allItem.setChecked(true);
            }

            if (mRssItems != null && mRssItems.size() > 0) {
                MenuItem rssItem = subMenu.add(CATEGORY_GROUP, CATEGORY_RSS, 0, Application.getVR().getString(R.string.rss));
                if (selectedCategory.equals(Integer.toString(CATEGORY_RSS))) {
                    rssItem.setChecked(true);
                }
            }

            for (String category : mAdapter.getCategories()) {
                MenuItem categoryItem = subMenu.add(CATEGORY_GROUP, 0, 0, category);
                if (selectedCategory.equals(category)) {
                    categoryItem.setChecked(true);
                }
            }
            subMenu.setGroupCheckable(CATEGORY_GROUP, true, true);
        }
    }

    /**
     * The spinner shows until loadData finishes. The phone uses a linear list with variable size.
     * The tablet uses a vertical staggered grid whose span count comes from resources. The scroll
     * listener is set after the layout manager, because the tablet branch reads mLayoutManager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        L.v(LOG_TAG, "Called onCreateView with provisional " + mProvisional);
        View view;
        if (Application.isMobileEdition()) {
            view = inflater.inflate(R.layout.kiosk_phone_content_fragment, container, false);
        } else {
            view = inflater.inflate(R.layout.kiosk_content_fragment, container, false);
        }
        mProgressbar = (ProgressBar) view.findViewById(R.id.kiosk_content_progress_bar);
        setSpinnerState(true);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.kiosk_content_recycler_view);
        if (Application.isMobileEdition()) {
            mRecyclerView.setWillNotDraw(false);
            mRecyclerView.setHasFixedSize(false);
            mLayoutManager = new LinearLayoutManager(getContext());
        } else {
            mRecyclerView.setHasFixedSize(true);
            int spanCount = Application.getVR().getInteger(R.integer.kiosk_content_span_count);
            mLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        setupOnScrollListener();
        loadData();
        return view;
    }

    /**
     * Registers the fragment with the leak watcher, then detaches the adapter so the RecyclerView
     * no longer holds it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        L.v(LOG_TAG, "Called onDestroy with provisional " + mProvisional);
        Application.getRefWatcher(getActivity()).watch(this);
        mRecyclerView.setAdapter(null);
    }

    /**
     * Category items share id 0, so they are told apart by title, which becomes selectedCategory.
     * The method returns false for items outside the filter group, leaving them to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getGroupId() == CATEGORY_GROUP) {
            item.setChecked(true);
            if (item.getItemId() == CATEGORY_ALL) {
                selectedCategory = Integer.toString(CATEGORY_ALL);
                mAdapter.setCategoryFilter(null);
            } else if (item.getItemId() == CATEGORY_RSS) {
                selectedCategory = Integer.toString(CATEGORY_RSS);
                mAdapter.setRssFilter();
            } else {
                selectedCategory = item.getTitle().toString();
                mAdapter.setCategoryFilter(selectedCategory);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putString("selected_category", selectedCategory);
    }

    /**
     * The scroll is stopped first, so a running fling cannot carry the list away from position 0.
     * When the fragment is not added, it only logs.
     */
    public void scrollToTop() {
        if (mRecyclerView != null) {
            if (isAdded()) {
                L.v(LOG_TAG, "Fragment " + mTitle + " scrolling to top");
                mRecyclerView.stopScroll();
                if (mLayoutManager != null) {
                    mLayoutManager.scrollToPosition(0);
                }

                // Repeat the scroll after a short delay
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mLayoutManager != null) {
                            mLayoutManager.scrollToPosition(0);
                        }
                    }
                }, 100);
            } else {
                L.e(LOG_TAG, "Fragment " + mTitle + " is not added");
            }
        }
    }

    /**
     * INVISIBLE keeps the bar's space in the layout. This needs onCreateView to have set
     * mProgressbar.
     */
    public void setSpinnerState(boolean visible) {
        mProgressbar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * The options menu appears only with more than one category: always on the phone, and on the
     * tablet only when a resource flag allows it. Categories ["News", "Sport"] get a menu, while
     * ["News"] does not. The saved selection is reapplied before attaching, so a restored filter
     * survives the rebuild.
     */
    protected void setupAdapter(List<Teaser> articleTeasers) {
        mAdapter = getKioskContentAdapter(articleTeasers);
        if (mAdapter != null) {
            List<String> categories = mAdapter.getCategories();
            setHasOptionsMenu((Application.isMobileEdition() && categories != null && categories.size() > 1)
                    || !Application.isMobileEdition() && categories.size() > 1 && Application.getVR().getBoolean(R.bool.show_article_category_filter));
            if (selectedCategory.equals(Integer.toString(CATEGORY_ALL))) {
                mAdapter.setCategoryFilter(null);
            } else if (selectedCategory.equals(Integer.toString(CATEGORY_RSS))) {
                mAdapter.setRssFilter();
            } else {
                mAdapter.setCategoryFilter(selectedCategory);
            }
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Uses the adapter attached to the RecyclerView rather than mAdapter, so it does nothing
     * before setupAdapter or after onDestroy has cleared it.
     */
    @Override
    public void updateArticleTeasers() {
        if (mRecyclerView != null) {
            KioskContentAdapter kioskContentAdapter = (KioskContentAdapter) mRecyclerView.getAdapter();
            if (kioskContentAdapter != null) {
                kioskContentAdapter.updateArticleTeasers();
            }
        }
    }

    /**
     * Same guard as updateArticleTeasers, but refreshes the RSS teasers.
     */
    @Override
    public void updateRssTeasers() {
        if (mRecyclerView != null) {
            KioskContentAdapter kioskContentAdapter = (KioskContentAdapter) mRecyclerView.getAdapter();
            if (kioskContentAdapter != null) {
                kioskContentAdapter.updateRssTeasers();
            }
        }
    }

    /**
     * Called only from the phone edition's collapse listener. A result of -1 means no card exists
     * for the value, and the list stays where it is.
     */
    private void scrollToCategoryCard(String value) {
        int position = mAdapter.getPositionOfCategoryCard(value);
        if (position > -1) {
            mLayoutManager.scrollToPosition(position);
        }
    }
}
