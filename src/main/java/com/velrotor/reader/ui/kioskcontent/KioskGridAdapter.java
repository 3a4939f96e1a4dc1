/*
 * Feeds a RecyclerView grid of kiosk cards built from a list of provisionals, with an optional
 * demo card and an optional loading footer mixed in. Each adapter position maps to one of five
 * view types. getIndexOfProvisional turns a position back into a list index by skipping mSpanCount
 * leading slots and the demo slot. Binding and view creation both switch on that type. The demo
 * card's helper calls back into removeDemoFromAdapter, and setLoading shows or hides the footer's
 * content through a posted item change.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.VolatileResources;

import java.util.ArrayList;

public class KioskGridAdapter extends RecyclerView.Adapter<ViewHolder> implements DemoCardHelper.RemoveDemoCallback {

    public static final int FRONT_PAGE = 1;
    public static final int LOADING_CONTENT = 2;
    public static final int DEMO_CARD_VIEW = 3;
    public static final int FRONT_PAGE_WITH_SECTIONS = 4;
    public static final int TITLE = 5;

    protected final boolean mArchiveEnabled;
    /**
     * Number of leading positions that getItemCount counts but that are subtracted before indexing
     * the list; it starts at 0, and the demo slot sits at mSpanCount + 1.
     */
    protected int mSpanCount = 0;
    protected final VolatileResources mResources;
    protected BaseActivity mActivity;
    protected final boolean mIsSectionsUnderCoverCard;
    /**
     * Read only when the footer is bound, so a change shows once the footer is rebound.
     */
    protected boolean mIsLoading = false;
    protected ProvisionalKt.ProvisionalItem mDemoProvisional;
    protected ArrayList<ProvisionalKt.ProvisionalItem> mListOfProvisionals = new ArrayList<>();

    /**
     * The no-argument Handler uses the looper of the thread that builds the adapter, so
     * setLoading's notification runs on that thread.
     */
    private final Handler handler;

    public KioskGridAdapter(final BaseActivity activity, final ArrayList<ProvisionalKt.ProvisionalItem> listOfProvisionals, final ProvisionalKt.ProvisionalItem demoProvisional, final boolean isSectionsUnderCoverCard, final boolean archiveEnabled) {
        mActivity = activity;
        mResources = Application.getVR();
        mListOfProvisionals = listOfProvisionals;
        mDemoProvisional = demoProvisional;
        mIsSectionsUnderCoverCard = isSectionsUnderCoverCard;
        mArchiveEnabled = archiveEnabled;
        handler = new Handler();
    }

    @Override
    public int getItemViewType(final int position) {
        // Example with mSpanCount 0, a demo, three provisionals and the archive on: the count is
        // 5, position 1 is the demo, positions 0, 2 and 3 are provisionals 0, 1 and 2, and
        // position 4 is the footer.
        if ((mDemoProvisional != null) && (position == (mSpanCount + 1))) {
            return DEMO_CARD_VIEW;
        }
        // The last position is the footer only when the archive is on; otherwise every position
        // that is not the demo is a card.
        if (!(mArchiveEnabled && position >= getItemCount() - 1)) {
            return getFrontPageType(position);
        }
        return LOADING_CONTENT;
    }

    @Override
    public int getItemCount() {
        // Archive and demo each add exactly one slot, matching the checks in getItemViewType.
        return mListOfProvisionals.size()
                + mSpanCount
                + (mArchiveEnabled ? 1 : 0)
                + (mDemoProvisional != null ? 1 : 0);
    }

    protected int getFrontPageType(final int position) {
        int provisionalIndex = getIndexOfProvisional(position);
        final ProvisionalKt.ProvisionalItem provisional = mListOfProvisionals.get(provisionalIndex);
        if (provisional.isFromTitles()) {
            return TITLE;
        }
        // Title items take precedence; the sections layout is used only when the flag is set and
        // the provisional has two or more front pages.
        return mIsSectionsUnderCoverCard && provisional.getFrontPages().size() > 1 ?
                FRONT_PAGE_WITH_SECTIONS :
                FRONT_PAGE;
    }

    protected int getIndexOfProvisional(final int position) {
        // Positions past the demo slot move down by one before the leading slots are removed, e.g.
        // position 3 with mSpanCount 0 and a demo gives index 2.
        return (mDemoProvisional != null && position > (mSpanCount + 1) ? position - 1 : position) - mSpanCount;
    }

    @Override
    public void removeDemoFromAdapter() {
        // The notify only schedules a layout pass, which reads the count and types after this
        // method has cleared the demo, so the demo slot is gone in that pass; true is then stored
        // under a preference key.
        notifyDataSetChanged(); //Make sure that we display the correct provisionals
        mDemoProvisional = null;
        ReaderPreferenceUtilities.applyPreferenceValue("has_demo_catalog_been_downloaded", true);
    }

    public void setLoading(boolean loading) {
        mIsLoading = loading;
        // The last position is refreshed on a later turn of the handler's looper rather than
        // inside the caller's current work.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(getItemCount() - 1);
            }
        });
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TITLE:
            // Title and plain front page share the holder type and binding; only their layouts
            // differ.
            case FRONT_PAGE: {
                final int provisionalIndex = getIndexOfProvisional(position);
                final ProvisionalKt.ProvisionalItem provisional = mListOfProvisionals.get(provisionalIndex);
                new FrontPageCardHelper(mActivity, provisional).setupCardView((FrontPageCardViewHolder) holder, false);
                break;
            }
            case FRONT_PAGE_WITH_SECTIONS: {
                final int provisionalIndex = getIndexOfProvisional(position);
                final ProvisionalKt.ProvisionalItem provisional = mListOfProvisionals.get(provisionalIndex);
                // The front page is bound first, and the sections helper then fills the same
                // holder.
                new FrontPageCardHelper(mActivity, provisional).setupCardView((FrontPageCardViewHolder) holder, false);
                new SectionsCardHelper(mActivity, provisional).setupCardView((FrontPageCardViewHolder) holder);
                break;
            }

            case DEMO_CARD_VIEW:
                new DemoCardHelper(mActivity).setupDemoCard((DemoCardViewHolder) holder, this, mDemoProvisional);
                break;
            case LOADING_CONTENT:
                LoadingMoreViewHolder loadingMoreViewHolder = (LoadingMoreViewHolder) holder;
                loadingMoreViewHolder.mLoadingMoreContentLayout.setVisibility(mIsLoading ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TITLE:
                v = inflater.inflate(R.layout.kiosk_frontpage_title, parent, false);
                return new FrontPageCardViewHolder(v);
            case FRONT_PAGE:
                v = inflater.inflate(R.layout.kiosk_frontpage_with_text_item_frontpage_only, parent, false);
                return new FrontPageCardViewHolder(v);
            case FRONT_PAGE_WITH_SECTIONS:
                v = inflater.inflate(R.layout.kiosk_frontpage_with_text_item_frontpage_and_sections, parent, false);
                return new FrontPageCardViewHolder(v);
            case DEMO_CARD_VIEW:
                v = inflater.inflate(R.layout.demo_issue_card, parent, false);
                return new DemoCardViewHolder(v);
            case LOADING_CONTENT:
            // Any unrecognised type falls back to the loading footer layout.
            default:
                v = inflater.inflate(R.layout.kiosk_loading_more_item, parent, false);
                return new LoadingMoreViewHolder(v);
        }
    }
}
