/*
 * Holds the thumbnail, title and description views of a video card, all found inside the
 * youtube_content_cardview child. Field initializers run right after super(itemView) returns, so
 * they read mView as the base constructor left it. Their order matters, because the last three use
 * the card view.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.velrotor.reader.R;

public class VideoCardViewHolder extends ViewHolder {

    public final CardView mYoutubeCardViewPlaceHolder = (CardView) mView.findViewById(R.id.youtube_content_cardview);
    public final ImageView mYouTubeThumbnailView = (ImageView) mYoutubeCardViewPlaceHolder.findViewById(R.id.youtube_content_thumbnail);
    public final TextView titleView = (TextView) mYoutubeCardViewPlaceHolder.findViewById(R.id.youtube_content_title);
    public final TextView descriptionView = (TextView) mYoutubeCardViewPlaceHolder.findViewById(R.id.video_description_text);

    public VideoCardViewHolder(View itemView) {
        super(itemView);
    }

}
