/*
 * A RecyclerView adapter for video items: position 0 uses a header layout that also shows a
 * shortened description, and every other position uses the regular card layout. bindItem sets the
 * title, sizes the thumbnail, loads it with Glide, and installs a click that opens
 * YoutubeDialogActivity with the item's video id. On Lollipop and later that launch uses a
 * shared-element transition from the card.
 */
package com.velrotor.reader.ui;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;

import java.util.ArrayList;

public class YoutubeContentAdapter extends RecyclerView.Adapter<YoutubeContentAdapter.YoutubeViewHolder> {

    /**
     * onCreateViewHolder and onBindViewHolder compare against the literal 0, which equals
     * TOP_VIDEO_TYPE.
     */
    public static final int TOP_VIDEO_TYPE = 0;
    public static final int NORMAL_VIDEO_TYPE = 1;
    private ArrayList<YoutubeContentItem> items = new ArrayList<>();
    private BaseActivity activity;


    /**
     * The passed list replaces the empty default and is kept by reference, so later changes to it
     * by the caller are what the adapter shows.
     */
    public YoutubeContentAdapter(BaseActivity activity, ArrayList<YoutubeContentItem> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    private void bindItem(final YoutubeContentItem item, final YoutubeViewHolder holder) {
        holder.titleView.setText(item.getTitle());
        if (holder.thumbnailView instanceof AspectImageView) {
            // Uses the thumbnail's own width and height only when both are positive, otherwise
            // 16:9, so the view is sized before the image arrives.
            if (item.getVideoImageThumbWidth() > 0 && item.getVideoImageThumbHeight() > 0) {
                ((AspectImageView) holder.thumbnailView).setAspectRatio(item.getVideoImageThumbWidth(), item.getVideoImageThumbHeight());
            } else {
                ((AspectImageView) holder.thumbnailView).setAspectRatio(16, 9);
            }
        }
        // A 400 ms cross-fade is applied when the loaded image replaces the placeholder.
        Glide.with(activity).load(item.getVideoImageThumb()).transition(new DrawableTransitionOptions().crossFade(400)).into(holder.thumbnailView);

        // A new listener is set on every bind, capturing this item and holder, so a recycled card
        // opens the item it was most recently bound to.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoutubeContentItem youtubeItem = item;
                Intent intent = new Intent();
                intent.setClass(activity, YoutubeDialogActivity.class);
                intent.putExtra("YOUTUBE_VIDEO_ID_DIALOG", youtubeItem.getVideoId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Every card gets the same transition name, set only at click time, and
                    // makeSceneTransitionAnimation pairs the card with that name.
                    holder.cardView.setTransitionName(Application.getVR().getString(R.string.youtube_transition_name));
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(activity, holder.cardView, holder.cardView.getTransitionName());
                    activity.startActivity(intent, options.toBundle());
                } else {
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(YoutubeViewHolder holder, int position) {
        YoutubeContentItem youtubeContentItem = items.get(position);
        if (getItemViewType(position) == 0) {
            bindItem(youtubeContentItem, holder);
            // Nine newlines are set first, then setTruncatedText replaces them with the
            // description, or hides the view when the description is empty.
            holder.descriptionView.setText("\n\n\n\n\n\n\n\n\n");
            setTruncatedText(holder.descriptionView, youtubeContentItem.getDescription());
        } else {
            bindItem(youtubeContentItem, holder);
        }
    }

    @Override
    public YoutubeViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        View view;
        // Type 0 inflates the header layout; descriptionView is only used when binding type 0.
        if (type == 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.youtube_content_header_placeholder, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.youtube_content_placeholder, viewGroup, false);
        }
        return new YoutubeViewHolder(view);
    }

    public class YoutubeViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView descriptionView;
        private ImageView thumbnailView;
        private CardView cardView;


        public YoutubeViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.youtube_content_title);
            descriptionView = (TextView) view.findViewById(R.id.youtube_content_description);
            thumbnailView = (ImageView) view.findViewById(R.id.youtube_content_thumbnail);
            cardView = (CardView) view.findViewById(R.id.youtube_content_cardview);
        }
    }


    private void setTruncatedText(TextView textView, String string) {
        // Text longer than 400 characters is cut to charLimit - 1. Example: 450 characters leave
        // 399, while exactly 400 characters are left whole.
        int charLimit = 400;
        // Cut the text to at most 399 characters
        if (string.length() > charLimit) {
            string = string.substring(0, charLimit - 1);
        }
        // An empty description hides the view with GONE, so it takes no space; otherwise the view
        // is made visible again, since a recycled header may have been hidden before.
        if (string.length() > 0) {
            textView.setVisibility(View.VISIBLE);
            try {
                textView.setText(string);
            } catch (Exception ex) {
                // Ignored
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the top video; every later position uses the normal card.
        if (position == 0) {
            return TOP_VIDEO_TYPE;
        } else {
            return NORMAL_VIDEO_TYPE;
        }
    }
}
