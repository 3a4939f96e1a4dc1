/*
 * Adapter for the inner list of one RSS category card, showing at most 20 news items plus optional
 * more-items and expand-collapse rows at the end. The expanded, showExpandButton and
 * showMoreItemsButton flags decide getItemCount, and getItemViewType puts the button rows at the
 * tail and maps other positions straight onto rssList. When collapsed, only the first item shows.
 * toggleExpanded flips the state and resets the whole list, and the more-items row opens
 * RssActivity.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.RssCardHelper;
import com.velrotor.reader.ui.rss.CustomClassOverrider;

import java.util.List;

public class RssListAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final ProvisionalKt.ProvisionalItem provisional;
    // Entire list of rss belonging to a specific category.
    private final List<FullRSS> rssList;
    private final RssCardHelper cardHelper;
    // Boolean for keeping track of if the list is currently expanded or collapsed.
    private boolean expanded;
    /**
     * Fixed at construction: a list that starts expanded or has at most two items never gets the
     * toggle row.
     */
    private final boolean showExpandButton;
    /**
     * Recomputed on each toggle, so the more-items row appears only while the list is expanded and
     * has over 20 items.
     */
    private boolean showMoreItemsButton;
    private final OnListCollapsedListener listener;
    private final AppResources resources;
    private final BaseActivity activity;

    protected static final int RSS_TYPE = 1;
    protected static final int RSS_TYPE_LEFT_IMAGE = 2;
    protected static final int EXPAND_COLLAPSE_BUTTON = 4;
    protected static final int MORE_ITEMS_BUTTON = 5;
    protected static final int RSS_TEXT_ONLY_TYPE = 3;

    public RssListAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<FullRSS> rssList, boolean singleRowExpanded, OnListCollapsedListener listener) {
        this.activity = activity;
        this.resources = ContextHolder.Companion.getInstance().getAppResources();
        this.provisional = provisional;
        this.rssList = rssList;
        // Example: 25 items with singleRowExpanded false start collapsed, with the toggle row and
        // no more-items row.
        this.expanded = rssList.size() <= 2 || singleRowExpanded;
        this.showExpandButton = this.rssList.size() > 2 && !singleRowExpanded;
        this.showMoreItemsButton = this.rssList.size() > 20 && singleRowExpanded;
        this.listener = listener;
        cardHelper = CustomClassOverrider.INSTANCE.getRssCardHelper(activity);
    }


    @Override
    public int getItemCount() {
        // Lists over 20 items are capped at 20, plus one for the more-items row; e.g. 25 items
        // expanded with both buttons give 21 + 1 = 22 rows (0-19 news, 20 more items, 21 toggle),
        // and collapsed they give 1 + 1 = 2.
        int nbOfItems = rssList.size() > 20 ? (showMoreItemsButton ? 21 : 20) : rssList.size();
        return (expanded ? nbOfItems : 1) + (showExpandButton ? 1 : 0);
    }

    protected int getRssCardImageType(FullRSS rss) {
        // Left image for portrait or near-square images with width under 1.1 times height: 100x100
        // gives the left image and 120x100 the full-width type; a zero width or height also gives
        // the full-width type.
        if (rss.getImageSize().width > 0 && rss.getImageSize().height > 0
                && (rss.getImageSize().width < rss.getImageSize().height * 1.1f )) {
            return RSS_TYPE_LEFT_IMAGE;
        } else {
            return RSS_TYPE;
        }
    }

    void toggleExpanded() {
        expanded = !expanded;
        // The more-items row follows the new expanded state.
        showMoreItemsButton = (rssList.size() > 20 && expanded);
        // A full reset, because the item count and the tail rows change together.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if(showExpandButton && position == getItemCount() - 1) {
            return EXPAND_COLLAPSE_BUTTON;
        } else if (showMoreItemsButton && position == getItemCount() - (showExpandButton ? 2 : 1)) {
            return MORE_ITEMS_BUTTON;
        } else {
            // Any other position indexes rssList directly, which works because news rows always
            // come first.
            FullRSS rss = rssList.get(position);
            // A null or empty image string picks the text-only layout.
            if (rss.getImage() != null && rss.getImage().length() > 0) {
                return getRssCardImageType(rss);
            } else {
                return RSS_TEXT_ONLY_TYPE;
            }
        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Binding goes by holder class: news holders get the item at this position, the toggle row
        // gets a label for its state, and the more-items row is not changed here.
        if (holder instanceof RssCardViewHolder)
            cardHelper.setupCardView(rssList.get(position), rssList, provisional, (RssCardViewHolder) holder, false);
        if (holder instanceof ListButtonViewHolder && getItemViewType(position) == EXPAND_COLLAPSE_BUTTON)
            ((ListButtonViewHolder) holder).button.setText(expanded ? resources.getString(R.string.collapse) : resources.getString(R.string.show_all_news));
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v;
        ViewHolder viewHolder = null;
        switch (viewType) {

            case RSS_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item, parent, false);
                viewHolder = cardHelper.getViewHolder(v);
                break;
            case RSS_TYPE_LEFT_IMAGE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item_left_image, parent, false);
                viewHolder = cardHelper.getViewHolder(v);
                break;
            case RSS_TEXT_ONLY_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item_text_only, parent, false);
                viewHolder = cardHelper.getViewHolder(v);
                break;
            case EXPAND_COLLAPSE_BUTTON:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_expand_collapse_button, parent, false);
                ListButtonViewHolder expandCollapseHolder = new ListButtonViewHolder(v);
                expandCollapseHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        // The state is toggled first, so expanded already holds the new value when
                        // the check runs; the listener hears only about collapses.
                        toggleExpanded();

                        if(!expanded && listener != null ) {
                            listener.listCollapsed(Application.getVR().getString(R.string.rss));
                        }
                    }
                });
                viewHolder = expandCollapseHolder;
                break;
            case MORE_ITEMS_BUTTON:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_more_items_button, parent, false);
                ListButtonViewHolder moreItemsHolder = new ListButtonViewHolder(v);
                moreItemsHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        // Opens RssActivity with no extras, so this list is not passed along from
                        // here.
                        Intent rssIntent = new Intent(activity, RssActivity.class);
                        activity.startActivity(rssIntent);
                    }
                });
                viewHolder = moreItemsHolder;
                break;
        }
        return viewHolder;
    }
}
