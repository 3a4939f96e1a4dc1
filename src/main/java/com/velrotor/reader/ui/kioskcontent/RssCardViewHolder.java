/*
 * Caches the six views of one RSS card, each found by id once when the holder is made, so binding
 * reuses them instead of searching the tree again. A view missing from the inflated layout leaves
 * its field null.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;

public class RssCardViewHolder extends ViewHolder {
    public final TextView mRssCategory;
    public final TextView mRssContent;
    public final FrameLayout mRootLayout;
    public final TextView mRssHeadline;
    public final ImageView mRssImage;
    public final TextView mRssTime;

    public RssCardViewHolder(View view) {
        super(view);
        mRootLayout = view.findViewById(R.id.rss_root_layout);
        mRssImage = view.findViewById(R.id.rss_image);
        mRssCategory = view.findViewById(R.id.rss_category);
        mRssHeadline = view.findViewById(R.id.rss_headline);
        mRssContent = view.findViewById(R.id.rss_content_text);
        mRssTime = view.findViewById(R.id.rss_time);
    }
}
