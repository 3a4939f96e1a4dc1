/*
 * Holds a card row whose only view reference is the ad card, found by its id in the view kept by
 * the base holder.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import androidx.cardview.widget.CardView;

import com.velrotor.reader.R;

public class AdCardViewHolder extends ViewHolder {

    public final CardView mAdCardView;

    public AdCardViewHolder(View v) {
        super(v);

        mAdCardView = (CardView) mView.findViewById(R.id.dfp_card);
    }

}
