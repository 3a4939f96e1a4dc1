/*
 * Shows a category's teasers as a list that can collapse to its first teaser plus a toggle button.
 * A list of more than two teasers that does not start expanded gets the button as its last row.
 * Tapping the button flips expanded and rebinds every row; on collapse it reports the first
 * teaser's category to the listener. Each teaser row picks one of three layouts by the images it
 * has, and ArticleTeaserCardHelper fills the row with categories hidden.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.ArticleTeaserCardHelper;

import java.util.List;

public class TeaserListAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * These view-type codes are returned by getItemViewType and switched on in onCreateViewHolder,
     * so the four values must stay distinct.
     */
    protected static final int TEASER_TOP_IMAGE_TYPE = 1;
    protected static final int TEASER_TYPE_LEFT_IMAGE = 2;
    protected static final int TEASER_TYPE_TEXT_ONLY = 3;
    protected static final int EXPAND_COLLAPSE_BUTTON = 4;

    private final List<Teaser> teasers;
    private final ArticleTeaserCardHelper cardHelper;
    private final OnListCollapsedListener collapseListener;
    private final VolatileResources resources;
    private final boolean hasCollapsibleItems;
    private boolean expanded;

    public TeaserListAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem item, List<Teaser> teasers,
                             boolean startExpanded, OnListCollapsedListener collapseListener) {
        this.teasers = teasers;
        // expanded starts true exactly when hasCollapsibleItems is false, so a list of two or
        // fewer, or one told to start expanded, shows every teaser and never gets a button.
        expanded = teasers.size() <= 2 || startExpanded;
        hasCollapsibleItems = this.teasers.size() > 2 && !startExpanded;
        resources = Application.getVR();
        cardHelper = new ArticleTeaserCardHelper(activity, item);
        cardHelper.setShowCategories(false);
        this.collapseListener = collapseListener;
    }

    @Override
    public int getItemCount() {
        // With 5 teasers not started expanded, the collapsed list has 1 + 1 = 2 rows (first teaser
        // and button), and the expanded list has 5 + 1 = 6 rows with the button at position 5; an
        // empty list has 0.
        return expanded ? teasers.size() + (hasCollapsibleItems ? 1 : 0) : 1 + (hasCollapsibleItems ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The button is checked before indexing the teasers, because when it is present it sits
        // one position past the last teaser.
        if (hasCollapsibleItems && position == getItemCount() - 1){
                return EXPAND_COLLAPSE_BUTTON;
        }
        Teaser item = teasers.get(position);
        // Landscape or square images win over a portrait image; a teaser with none of them uses
        // the text-only layout.
        if (item.getLandscapeImage() != null || item.getSquareImages() != null) {
            return TEASER_TOP_IMAGE_TYPE;
        }
        if (item.getPortraitImage() != null) {
            return TEASER_TYPE_LEFT_IMAGE;
        } else {
            return TEASER_TYPE_TEXT_ONLY;
        }
    }

    void toggleExpanded() {
        expanded = !expanded;
        // Everything is rebound, because both the row count and the button text change.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        if (viewHolder instanceof TeaserCardViewHolder) {
            cardHelper.setupArticleCardView(teasers.get(i), (TeaserCardViewHolder) viewHolder);
        }
        // Expanded shows the collapse label; collapsed shows showAllArticles formatted with the
        // full teaser count, for example 5.
        if (viewHolder instanceof ListButtonViewHolder){
            ((ListButtonViewHolder) viewHolder).button.setText(expanded ? resources.getString(R.string.collapse) : resources.getString(R.string.showAllArticles, teasers.size()));
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TEASER_TOP_IMAGE_TYPE:
                View teaserTopView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.teaser_item_top_image, viewGroup, false);
                return new TeaserCardViewHolder(teaserTopView);
            case TEASER_TYPE_LEFT_IMAGE:
                View teaserLeftView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.teaser_item_left_image, viewGroup, false);
                return new TeaserCardViewHolder(teaserLeftView);
            case TEASER_TYPE_TEXT_ONLY:
                View teaserNoImageView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.teaser_item_text_only, viewGroup, false);
                return new TeaserCardViewHolder(teaserNoImageView);
            case EXPAND_COLLAPSE_BUTTON:
                View expandCollapseButton = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.category_list_expand_collapse_button, viewGroup, false);
                ListButtonViewHolder listButtonViewHolder = new ListButtonViewHolder(expandCollapseButton);
                listButtonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleExpanded();
                        // toggleExpanded has already run, so expanded holds the new state; the
                        // size check keeps get(0) in range.
                        if (!expanded && collapseListener != null && teasers.size() > 0) {
                            collapseListener.listCollapsed(teasers.get(0).getCategory());
                        }
                    }
                });
                return listButtonViewHolder;
            default:
                return new TeaserCardViewHolder(null);
        }
    }
}
