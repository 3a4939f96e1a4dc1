/*
 * Looks up the card, its title text and its nested teaser list once at construction, so binding
 * code can reuse them without searching again.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;

public class CategoryListCardViewHolder extends ViewHolder {

    /**
     * Package-private; CategoryListCardHelper reads these when binding.
     */
    final CardView categoryCard;
    final TextView categoryText;
    final RecyclerView recyclerView;

    public CategoryListCardViewHolder(View view) {
        super(view);

        categoryCard = (CardView) view.findViewById(R.id.category_list_card);
        categoryText = (TextView) view.findViewById(R.id.category);
        recyclerView = (RecyclerView) view.findViewById(R.id.category_list_recycler_view);
    }

}
