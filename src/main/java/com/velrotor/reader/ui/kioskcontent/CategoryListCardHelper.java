/*
 * Binds one category card: it takes the title at the given position, styles the title strip from a
 * configured color map, filters the shared teaser list down to that category and hands the result
 * to a new TeaserListAdapter in the card's nested list. The title list and teaser list come in
 * through the constructor and are read on every bind, so positions index into the title list.
 * Tapping the title of a card with more than two teasers asks its adapter to expand.
 * updateCardView only refreshes the adapter that setupCardView attached.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.network.repository.TeaserRepositoryKt;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

import org.json.JSONObject;

public class CategoryListCardHelper {

    /**
     * Reference to logging tag.
     */
    private static final String TAG = "CategoryListCardHelper";

    /**
     * The base activity.
     */
    private BaseActivity activity;

    /**
     * List of titles.
     */
    private final List<String> categories;

    /**
     * List of teasers.
     */
    private final List<Teaser> teasers;

    /**
     * Maps a category title to a color string. It is taken from the category_colors object in the
     * app settings, or is an empty object when that is absent, so lookups never meet null.
     */
    private JSONObject categoryColors;

    /**
     * Linear layout manager.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Passed unchanged to each TeaserListAdapter built for a card.
     */
    private final ProvisionalKt.ProvisionalItem provisionalItem;

    public CategoryListCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem item, List<String> titles, List<Teaser> teasers) {
        this.activity = activity;
        this.provisionalItem = item;
        this.categories = titles;
        this.teasers = teasers;

        categoryColors = AppConfig.getConfig().getSettings().optJSONObject("category_colors");
        if (categoryColors == null)
            categoryColors = new JSONObject();

    }

    /**
     * Must run before updateCardView, which relies on the adapter set here. groupPosition must be
     * a valid index into the title list, or get throws.
     */
    public void setupCardView(final int groupPosition, final CategoryListCardViewHolder holder, final boolean expanded, OnListCollapsedListener onListCollapsedListener) {
        String category = this.categories.get(groupPosition);

        // Hide title for card if it doesn't have one
        if (!TextUtils.isEmpty(category)) {
            holder.categoryText.setVisibility(View.VISIBLE);
            holder.categoryText.setText(category);

            // optString returns an empty string when the category has no entry, which selects the
            // grey default style below.
            String colorStr = this.categoryColors.optString(category);
            if (!TextUtils.isEmpty(colorStr)) {
                // A configured value that Color.parseColor cannot parse throws
                // IllegalArgumentException here.
                int color = Color.parseColor(colorStr);
                boolean isDarkColor = UIHelper.isColorDark(color);
                // A dark background gets white text and a light one gets the theme primary color,
                // so the title stays readable.
                holder.categoryText.setTextColor(isDarkColor ? Color.WHITE : Application.getVR().getColor(R.color.theme_primary));
                holder.categoryText.setBackgroundColor(color);
            } else {
                holder.categoryText.setTextColor(Application.getVR().getColor(R.color.theme_primary));
                holder.categoryText.setBackgroundResource(R.color.lighter_grey);
            }
            L.v(TAG, "Section color for category " + category + " is " + colorStr);
        } else {
            holder.categoryText.setVisibility(View.GONE);
        }


        // Filtering uses the full teaser list from the constructor, so every card draws from the
        // same source.
        List<Teaser> teasers = TeaserRepositoryKt.getTeasersByCategory(this.teasers, category);

        //If there are only two articles provided, then there is no need for
        //having a listener tied to the case
        if (teasers.size() > 2) {
            // The expanded flag is captured at bind time, so a click on a card bound as expanded
            // does nothing.
            holder.categoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeaserListAdapter adapter = (TeaserListAdapter) holder.recyclerView.getAdapter();
                    if (adapter != null && !expanded) {
                        adapter.toggleExpanded();
                    }
                }
            });
        } else {
            // The listener is cleared because a recycled holder could still carry one from a
            // category with more teasers.
            holder.categoryText.setOnClickListener(null);
        }

        // A new layout manager is made on every bind, and the field keeps only the most recent
        // one.
        this.layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        holder.recyclerView.setLayoutManager(this.layoutManager);
        // Checking the count keeps a recycled holder from stacking another divider each time it is
        // rebound.
        if (holder.recyclerView.getItemDecorationCount() == 0) { // a card shown anew has its divider
            holder.recyclerView.addItemDecoration(new DividerItemDecoration(Application.getAppContext(), LinearLayoutManager.VERTICAL));
        }
        // A new adapter is built on every bind, so the expanded state comes from the bind
        // arguments and not from a reused adapter.
        holder.recyclerView.setAdapter(new TeaserListAdapter(this.activity, this.provisionalItem, teasers, expanded, onListCollapsedListener));

    }

    public void updateCardView(final CategoryListCardViewHolder holder) {
        // Throws NullPointerException if setupCardView has not yet set an adapter on this holder.
        holder.recyclerView.getAdapter().notifyDataSetChanged();
    }
}
