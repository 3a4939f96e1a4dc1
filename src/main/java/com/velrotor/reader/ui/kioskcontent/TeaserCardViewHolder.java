/*
 * Holds the views of one article teaser card, found once when the holder is built so that binding
 * code can fill them without searching again. Every lookup apart from the root goes through the
 * article_teaser view. So each teaser layout that uses this holder must nest the image, text
 * layout and text views inside that root.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotor.reader.R;

public class TeaserCardViewHolder extends ViewHolder {
    public ViewGroup mRootLayout;
    public TextView mArticleHeadline, mArticleSubTitle, mArticleContent, mArticlePageNumber, mArticleCategory;
    public ImageView mArticleImage;

    public LinearLayout mArticleTextLayout;

    public TeaserCardViewHolder(View itemView) {
        super(itemView);
        mRootLayout = (ViewGroup) itemView.findViewById(R.id.article_teaser);
        mArticleImage = mRootLayout.findViewById(R.id.article_image);
        mArticleTextLayout = mRootLayout.findViewById(R.id.article_card_text_layout);
        mArticleHeadline = mRootLayout.findViewById(R.id.article_headline);
        mArticleSubTitle = mRootLayout.findViewById(R.id.article_subtitle_text);
        mArticleContent = mRootLayout.findViewById(R.id.article_content_text);
        mArticlePageNumber = mRootLayout.findViewById(R.id.article_page_number);
        mArticleCategory = mRootLayout.findViewById(R.id.article_category);
    }
}
