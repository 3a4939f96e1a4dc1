package com.velrotor.reader;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.activityhelper.Keys;
import com.velrotor.reader.base.fragment.AbstractSpreadFragment;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.DownloadInfo;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.model.Spread;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.RelatedPublicationsFragment;
import com.velrotor.reader.model.content.search.SearchResultSet;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The page reader: the downloaded issue's pages from the storage, one page a screen, or two side by side in landscape,
 * starting on the page asked for; behind the last page the related publications.
 */
public class SpreadActivity extends BaseActivity {

    public static final String EXTRA_PAGE_TO_OPEN_ON_START = "com.velrotor.reader.action.PAGE_TO_OPEN_ON_START";

    private Catalog catalog;
    private final List<Spread> spreads = new ArrayList<>();
    private final ArrayList<ProvisionalItem> relatedPublications = new ArrayList<>();
    private ViewPager pager;

    public static void startSpreadOnPage(BaseActivity activity, Catalog catalog, ProvisionalItem provisional, int page, int requestCode) {
        Intent intent = new Intent(activity, SpreadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(Keys.CATALOG, catalog);
        intent.putExtra(Keys.PROVISIONAL, provisional);
        intent.putExtra(EXTRA_PAGE_TO_OPEN_ON_START, page);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the issue on the page of a search hit. */
    public static void startSpreadOnPage(BaseActivity activity, Catalog catalog, int page, SearchResultSet searchResultSet) {
        Intent intent = new Intent(activity, SpreadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(Keys.CATALOG, catalog);
        intent.putExtra(EXTRA_PAGE_TO_OPEN_ON_START, page);
        intent.putExtra(Keys.SEARCH_RESULT_SET, searchResultSet);
        activity.startActivity(intent);
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spread);
        getActionBarToolbar();
        catalog = (Catalog) getIntent().getSerializableExtra(Keys.CATALOG);
        getSupportActionBar().setTitle(catalog.getFormattedTitle());
        pager = findViewById(R.id.spread_pager);
        int page = getIntent().getIntExtra(EXTRA_PAGE_TO_OPEN_ON_START, 1);
        showPagesWhenDownloaded(savedInstanceState != null ? savedInstanceState.getInt(EXTRA_PAGE_TO_OPEN_ON_START, page) : page);
    }

    /** Shows the pages, on that page, once its download (when one is under way) is done. */
    private void showPagesWhenDownloaded(int page) {
        DownloadInfo download = new DownloadManager().getDownloadInfo(catalog.getCustomer(), catalog.getCatalog());
        if (download != null && (download.mStatus == DownloadInfo.STATUS_PENDING || download.mStatus == DownloadInfo.STATUS_RUNNING)) {
            setSpinnerState(true);
            pager.postDelayed(() -> showPagesWhenDownloaded(page), 500);
            return;
        }
        setSpinnerState(false);
        Catalog kept = DatabaseHelper.getDatabaseHelper().getCatalog(catalog.getCustomer(), catalog.getCatalog());
        catalog = kept != null ? kept : catalog;
        boolean twoPages = Screen.isInLandscape();
        for (int left = 1; left <= catalog.getPages(); left += twoPages && left > 1 ? 2 : 1) {
            int right = twoPages && left > 1 && left < catalog.getPages() ? left + 1 : left;
            spreads.add(new Spread(catalog.getCustomer(), catalog.getCatalog(), left, right));
        }
        pager.setAdapter(new SpreadAdapter());
        pager.setCurrentItem(getSpreadIndexOfPage(page), false);
        loadRelatedPublications();
    }

    /** The index of the spread that shows that page (page 0 or 1 is the first). */
    public int getSpreadIndexOfPage(int page) {
        for (int i = 0; i < spreads.size(); i++) {
            if (page <= spreads.get(i).getRightPage()) {
                return i;
            }
        }
        return spreads.size() - 1;
    }

    /** The page shown now (the left one of a spread). */
    public int getCurrentPage() {
        int index = pager.getAdapter() != null ? pager.getCurrentItem() : 0;
        return index < spreads.size() ? spreads.get(index).getLeftPage() : catalog.getPages();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_PAGE_TO_OPEN_ON_START, getCurrentPage());
    }

    private void loadRelatedPublications() {
        String title = catalog.getCustomer() + "/" + catalog.getFolderId();
        kioskRepository.getProvisionals(new String[]{title}, "tomorrow", 7)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(kt -> {
                    for (ProvisionalItem item : kt.getProvisionalItems()) {
                        if (item.getCatalog() != catalog.getCatalog()) {
                            relatedPublications.add(item);
                        }
                    }
                    if (!relatedPublications.isEmpty()) {
                        pager.getAdapter().notifyDataSetChanged();
                    }
                }, e -> relatedPublications.clear());
    }

    private class SpreadAdapter extends FragmentStatePagerAdapter {
        SpreadAdapter() {
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return spreads.size() + (relatedPublications.isEmpty() ? 0 : 1);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position < spreads.size()) {
                return PageFragment.newInstance(catalog, spreads.get(position));
            }
            Spread last = spreads.get(spreads.size() - 1);
            return RelatedPublicationsFragment.Companion.newInstance(
                    new Spread(last.getCustomer(), last.getCatalog(), -1, -1), relatedPublications);
        }
    }

    /** One spread: its pages side by side, from the storage. */
    public static class PageFragment extends AbstractSpreadFragment {

        static PageFragment newInstance(Catalog catalog, Spread spread) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putSerializable(Keys.CATALOG, catalog);
            args.putParcelable(RelatedPublicationsFragment.EXTRA_SPREAD, spread);
            fragment.setArguments(args);
            return fragment;
        }

        private Spread getSpread() {
            return getArguments().getParcelable(RelatedPublicationsFragment.EXTRA_SPREAD);
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Catalog catalog = (Catalog) getArguments().getSerializable(Keys.CATALOG);
            Spread spread = getSpread();
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.spread_fragment, container, false);
            for (int page = spread.getLeftPage(); page <= spread.getRightPage(); page++) {
                ImageView image = (ImageView) inflater.inflate(R.layout.spread_page, layout, false);
                File file = Storage.getInstance().getFile(catalog.getPageFile(page));
                image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                image.setContentDescription(getString(R.string.page, page));
                layout.addView(image);
            }
            return layout;
        }

        @Override
        public void onVisibilityChanged(boolean isVisible) {
        }

        @Override
        public int getItemId() {
            return getSpread().hashCode();
        }
    }
}
