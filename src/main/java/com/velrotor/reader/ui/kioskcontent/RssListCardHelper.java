/*
 * Sets up one RSS category card: the header, a vertical inner RecyclerView with a divider, and an
 * RssListAdapter over either a filtered list or the helper's full list. The header click reaches
 * the adapter through the RecyclerView, so it toggles whichever adapter the last setupCardView
 * installed. updateCardView only refreshes that adapter.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

public class RssListCardHelper {
    private final List<FullRSS> rssList;
    private LinearLayoutManager layoutManager;
    private final ProvisionalKt.ProvisionalItem provisional;
    private BaseActivity activity;


    public RssListCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<FullRSS> rssList){
        this.activity = activity;
        this.provisional = provisional;
        this.rssList = rssList;
    }

    public void setupCardView(final CategoryListCardViewHolder holder, final boolean expandAll, OnListCollapsedListener listener, List<FullRSS> list){
        // The header shows only if the holder's text view already holds text, which this method
        // reads back and sets again.
        final String headerText = holder.categoryText.getText().toString();

        if (!TextUtils.isEmpty(headerText)){
            holder.categoryText.setVisibility(View.VISIBLE);
            holder.categoryText.setText(headerText);
            holder.categoryText.setBackgroundColor(Application.getVR().getColor(R.color.breaking_news));
        } else {
            holder.categoryText.setVisibility(View.GONE);
        }
        holder.categoryText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                RssListAdapter rssListAdapter = (RssListAdapter) holder.recyclerView.getAdapter();
                // With expandAll the list stays fully open, and header clicks do nothing.
                if(rssListAdapter != null && !expandAll ) {
                    rssListAdapter.toggleExpanded();
                }
            }
        });

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        holder.recyclerView.setLayoutManager(layoutManager);
        // Decorations survive rebinding of a recycled holder, so adding one on every bind would
        // stack dividers.
        if (holder.recyclerView.getItemDecorationCount() == 0) { // a card shown anew has its divider
            holder.recyclerView.addItemDecoration(new DividerItemDecoration(Application.getAppContext(), LinearLayoutManager.VERTICAL));
        }
        // A null or empty filtered list falls back to the full list instead of showing nothing.
        if(list != null && list.size() >0){
            //Filtered rss list
            holder.recyclerView.setAdapter(new RssListAdapter(activity, provisional, list, expandAll, listener));
        } else {
            //No filters
            holder.recyclerView.setAdapter(new RssListAdapter(activity, provisional, rssList, expandAll, listener));

        }
    }

    public void updateCardView(CategoryListCardViewHolder holder){
        // Expects setupCardView to have run on this holder first, so that an adapter is set.
        holder.recyclerView.getAdapter().notifyDataSetChanged();
    }

}
