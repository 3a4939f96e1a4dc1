/*
 * Loads the full RSS feed off the main thread, then builds one pager page per distinct category
 * with a tab strip above. onCreate wires the views and starts the load. showItems creates the
 * RssFragmentAdapter and shows the tabs only for more than one page. It also re-attaches toolbar
 * auto-hide to the visible page's RecyclerView whenever the page changes. Results coming back from
 * the reader are forwarded to the fragment on the current page.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.layout.SlidingTabLayout;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The RSS news: one tab for each category (or one tab), with the news as cards.
 */
public class RssActivity extends BaseActivity {

    private ViewPager pager;
    private SlidingTabLayout tabs;
    private ProgressBar spinner;
    private RssFragmentAdapter adapter;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_rss";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss);
        getActionBarToolbar();
        getSupportActionBar().setTitle(R.string.rss);
        pager = findViewById(R.id.rss_view_pager);
        tabs = findViewById(R.id.sliding_tabs);
        spinner = findViewById(R.id.rss_progress_bar);
        mAnimateStatusBarColorWhenHidingToolBar = false;
        registerHideableHeaderView(findViewById(R.id.headerbar));
        tabs.setCustomTabView(R.layout.kiosk_tab_indicator, android.R.id.text1);
        tabs.setSelectedIndicatorColors(appResources.getColor(R.color.kiosk_tab_selected_strip));
        // The spinner shows until the load ends. doFinally hides it on both success and error.
        setSpinnerState(true);
        // The fetch runs on the io scheduler and results arrive on the main thread, where views
        // are touched. compose(bindToLifecycle()) ties the subscription to this activity's
        // lifecycle.
        Single.fromCallable(() -> FullRSS.getFullRSSItems().getFullRSSItems())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> setSpinnerState(false))
                .subscribe(this::showItems, e -> showNetworkErrorMessage());
    }

    private void showItems(List<FullRSS> items) {
        // Categories keep first-seen order and skip nulls and duplicates. For example, items with
        // categories A, null, B, A give [A, B]. All items, including those without a category,
        // still go to the adapter.
        List<String> categories = new ArrayList<>();
        for (FullRSS item : items) {
            if (item.getCategory() != null && !categories.contains(item.getCategory())) {
                categories.add(item.getCategory());
            }
        }
        adapter = new RssFragmentAdapter(getSupportFragmentManager(), items, categories);
        // The strip is shown only when the adapter reports two or more pages.
        tabs.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        // Page changes reach this listener through the tab layout, so the auto-hide target follows
        // the selected page.
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setupScrollListenerOnCurrentFragment();
            }
        });
    }

    /** Back from the reader: the tab shown dims what was read. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // adapter stays null until the feed has loaded, so a result arriving earlier is ignored.
        // Only the page currently shown receives it.
        if (requestCode == KioskActivity.RC_VIEW_RSS && adapter != null) {
            Fragment fragment = adapter.getRegisteredFragment(pager.getCurrentItem());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtilities.INSTANCE.trackScreenOpening("RSS");
    }

    /** The toolbar hides while the news of the tab shown scroll. */
    public void setupScrollListenerOnCurrentFragment() {
        // Before the feed has loaded there is no page to attach to.
        if (adapter == null) {
            return;
        }
        Fragment fragment = adapter.getRegisteredFragment(pager.getCurrentItem());
        // The instanceof check also covers a null from getRegisteredFragment when the page's
        // fragment is not registered yet.
        if (fragment instanceof RssContentFragment) {
            RecyclerView recyclerView = ((RssContentFragment) fragment).getRecyclerView();
            if (recyclerView != null) {
                enableToolBarAutoHide(recyclerView);
            }
        }
    }

    @Override
    public void setSpinnerState(boolean visible) {
        // Also called from doFinally after the load; that runs on the main thread because
        // observeOn comes before it.
        spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
