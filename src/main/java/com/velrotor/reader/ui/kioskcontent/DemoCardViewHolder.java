/*
 * Resolves the demo card's views once, first the card root from the item view and then its image,
 * texts and buttons inside that card; DemoCardHelper reads these public fields to fill the card
 * and attach listeners.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;

public class DemoCardViewHolder extends ViewHolder {
    public final CardView mDemoCard;
    public final AspectImageView mImageView;
    public final TextView mTextView;
    public final ImageView mFreeDownloadImageView;
    public final TextView mFreeDownloadTextView;
    public final Button mHideButton;
    public final Button mOpenButton;

    public DemoCardViewHolder(View v) {
        super(v);

        mDemoCard = (CardView) mView.findViewById(R.id.demo_issue_card_view);
        // These lookups search only under the card, not the whole item view, so these ids must sit
        // inside the card layout.
        mImageView = (AspectImageView) mDemoCard.findViewById(R.id.demo_issue_image_view);
        mTextView = (TextView) mDemoCard.findViewById(R.id.demo_card_text);
        mFreeDownloadImageView = (ImageView) mDemoCard.findViewById(R.id.demo_card_free_download_imageview);
        mFreeDownloadTextView = (TextView) mDemoCard.findViewById(R.id.demo_card_free_download_text);
        mHideButton = (Button) mDemoCard.findViewById(R.id.demo_card_close_button);
        mOpenButton = (Button) mDemoCard.findViewById(R.id.demo_card_open_button);
    }
}
