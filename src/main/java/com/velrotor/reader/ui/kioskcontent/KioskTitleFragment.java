/*
 * Kiosk grid fragment that shows title tiles. onCreate picks the span count for the screen and
 * turns the archive off, and onCreateView inflates and wires the grid, then starts a background
 * fetch of tiles for mTitles. When the tiles arrive on the main thread, it keeps only those
 * carrying a provisional and sorts them by date or by the configured title order. It then copies
 * them into the inherited mProvisionals list, and setupAdapter rebuilds the grid.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.TitleItem;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KioskTitleFragment extends KioskGridFragment implements KioskFragment, NotifyKioskContent {

    private static final String TAG = KioskTitleFragment.class.getSimpleName();

    private VolatileResources resources;

    public static KioskTitleFragment newInstance(Bundle bundle) {
        final KioskTitleFragment fragment = new KioskTitleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected void executeFetchingTitlesRx() {
        kioskRepository.getTiles(Arrays.asList(mTitles))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(kioskTiles -> {
                    ArrayList<ProvisionalKt.ProvisionalItem> filteredProvisionals = new ArrayList<>();
                    // Tiles without a provisional are dropped, so the grid can hold fewer cards
                    // than titles requested.
                    for (TitleItem item : kioskTiles.getTitles()) {
                        if (item.getProvisional() != null) {
                            filteredProvisionals.add(item.getProvisional());
                        }
                    }

                    // The config value wins, and the bool resource is the default when the key is
                    // absent.
                    boolean sortNewestFirst = mConfig.optBoolean("title_sort_newest_first", resources.getBoolean(R.bool.title_sort_newest_first));

                    if (sortNewestFirst) {
                        // Comparing rhs to lhs gives descending order, so the newest publication
                        // comes first.
                        Collections.sort(filteredProvisionals, (lhs, rhs) -> rhs.getPublicationDate().compareTo(lhs.getPublicationDate()));
                    } else {

                        // Falls back to the first kiosk's titles when this fragment was given
                        // none.
                        List<String> index = Arrays.asList((mTitles == null || mTitles.length == 0) ? UserConfig.getTitlesFromFirstKiosk() : mTitles);
                        Collections.sort(filteredProvisionals, (lhs, rhs) -> {
                            // Keys are customer/folderId; a provisional absent from the index gets
                            // -1 and sorts ahead of every listed one, e.g. index [a/1, b/2] puts
                            // c/3 before a/1.
                            final int lhsIndex = index.indexOf(lhs.getCustomer() + "/" + lhs.getFolderId());
                            final int rhsIndex = index.indexOf(rhs.getCustomer() + "/" + rhs.getFolderId());
                            return lhsIndex - rhsIndex;
                        });
                    }
            // The list is replaced only after a successful fetch, on the main thread, just before
            // the adapter is rebuilt.
            mProvisionals.clear();
            mProvisionals.addAll(filteredProvisionals);
            setupAdapter();
        }, throwable -> {
            // Failures are only logged, which leaves the previous list and adapter in place.
            L.e(TAG, "IOException: " + throwable.getMessage(), throwable);
        });
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = Application.getVR();

        final boolean isInLandscape = Screen.isInLandscape();
        // The span count comes from one of four integer resources, chosen by screen size and then
        // by orientation.
        mAmountOfGridSpans = Screen.isBigScreen() ?
                resources.getInteger(isInLandscape ? R.integer.title_grid_span_tablet_landscape : R.integer.title_grid_span_tablet_portrait)
                : resources.getInteger(isInLandscape ? R.integer.title_grid_span_phone_landscape : R.integer.title_grid_span_phone_portrait);
        mArchiveEnable = false;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.kiosk_grid_fragment, container, false);
        initiateVariables(v);
        setupOnScrollListener();
        // Started after initiateVariables and the scroll listener, so the result has views to
        // fill.
        executeFetchingTitlesRx();
        return v;
    }

    @Override
    public String getTitle() {
        return "";
    }
}
