/*
 * Looks up the front page card's views once, when the holder is created. The card itself comes
 * from the root view. Its text, date, image and badge are searched only inside that card. The
 * quick articles button, the sections card and the sections list are searched in the root view.
 * When the layout contains the sections list, a start-gravity snap helper is attached to it, so
 * scrolling settles with an item aligned to the start edge.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;

/**
 * Maintains all the views used on the front page card.
 */
public class FrontPageCardViewHolder extends ViewHolder {

    public final CardView mFrontPageCardView;
    public final TextView mFrontPageText;
    public final TextView mFrontPageDate;
    public final AspectImageView mFrontPageImage;
    public final RelativeLayout mNewBadgeView;
    public final Button mQuickButtonArticles;
    public CardView mSectionsOverviewCard;
    public final RecyclerView mSectionsRecyclerView;

    public FrontPageCardViewHolder(View v) {
        super(v);

        // The card must exist in the layout: the next four lookups call findViewById on it, so a
        // missing card throws before any field is set.
        mFrontPageCardView = (CardView) mView.findViewById(R.id.front_page_card_view_placeholder);

        mFrontPageText = (TextView) mFrontPageCardView.findViewById(R.id.kiosk_frontpage_text);
        mFrontPageDate = (TextView) mFrontPageCardView.findViewById(R.id.kiosk_frontpage_date);
        mFrontPageImage = (AspectImageView) mFrontPageCardView.findViewById(R.id.front_page_image);
        mNewBadgeView = (RelativeLayout)  mFrontPageCardView.findViewById(R.id.stub_new_badge);
        mQuickButtonArticles = (Button) mView.findViewById(R.id.cover_card_quick_button_articles);
        mSectionsOverviewCard = (CardView) mView.findViewById(R.id.sections_overview_card);
        mSectionsRecyclerView = (RecyclerView) mView.findViewById(R.id.sections_recycler_view);
        // The sections list is optional in the layout, and the sections card and quick button can
        // also be null when their ids are absent. Callers must check these fields before using
        // them.
        if (mSectionsRecyclerView != null) {
            GravitySnapHelper mSnapHelper = new GravitySnapHelper(Gravity.START);
            mSnapHelper.attachToRecyclerView(mSectionsRecyclerView);
        }
    }
}
