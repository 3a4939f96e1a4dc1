/*
 * A RecyclerView adapter that shows a list of FullRSS articles as cards. It picks one of three
 * card layouts from each article's image shape and leaves binding to an RssCardHelper from
 * CustomClassOverrider. It tracks the highest position already animated, so a card slides in only
 * when it goes beyond earlier positions. updateRssTeasers asks for a rebind of read articles so
 * their styling updates.
 */
package com.velrotor.reader.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder;
import com.velrotor.reader.ui.rss.CustomClassOverrider;

import java.util.List;

public class RssContentAdapter extends RecyclerView.Adapter<RssCardViewHolder> {

    private final List<FullRSS> items;
    /**
     * Starts at 1, so positions 0 and 1 never animate; a later position animates only when it is
     * greater than every position animated before it.
     */
    private int maxAnimatedPosition = 1;
    private final RssCardHelper cardHelper;
    private LayoutInflater inflater;

    public RssContentAdapter(BaseActivity context, List<FullRSS> rssList) {
        this.inflater = context.getLayoutInflater();
        this.cardHelper = CustomClassOverrider.INSTANCE.getRssCardHelper(context);
        this.items = rssList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        FullRSS rss = items.get(position);
        FullRSS.ImageSize imageSize = rss.getImageSize();

        // Known dimensions with width under 1.1 times height give the left-image layout. For
        // example, 400x400 gives 400 < 440, so type 2. A 500x400 image fails that test and gets
        // type 0 if it has an image URL, or type 1 if it has none.
        if (imageSize.width > 0 && imageSize.height > 0 && imageSize.width < imageSize.height * 1.1f) {
            return 2;
        } else if (rss.getImage() != null && rss.getImage().length() > 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Only read articles are notified, with the article as payload. This adapter does not override
     * the payload overload, so each notified card is fully rebound.
     */
    void updateRssTeasers() {
        for (int i = 0; i < getItemCount(); i++) {
            FullRSS rss = null;
            if (i < items.size()) {
                rss = items.get(i);
            }
            if (rss != null && rss.isRead()) {
                notifyItemChanged(i, rss);
            }
        }
    }

    @Override
    public void onBindViewHolder(RssCardViewHolder holder, int position) {
        if (holder.mRootLayout != null) {
            FullRSS rss = null;
            // The holder's adapter position is used; an index past the list end leaves rss null,
            // and the helper then hides the card.
            if (holder.getAdapterPosition() < items.size()) {
                rss = items.get(holder.getAdapterPosition());
            }
            // With no provisional item and showCategory false, the card shows only the time for
            // today's articles and the date otherwise.
            cardHelper.setupCardView(rss, items, null, holder, false);
        }
        //animate in new items
        if (holder.getAdapterPosition() > maxAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(Application.getAppContext(), R.anim.up_from_bottom);
            holder.mRootLayout.startAnimation(animation);
            // Recording the position here stops the same or earlier cards from animating again
            // when they are rebound.
            maxAnimatedPosition = holder.getAdapterPosition();
        }
    }

    @Override
    public RssCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RssCardViewHolder holder;

        // Types map to layouts: 2 is left image, 1 is text only, and any other value is top image.
        if (viewType == 2) {
            View teaser = inflater.inflate(R.layout.rss_card_left_image, parent, false);
            holder = cardHelper.getViewHolder(teaser);

        } else if (viewType == 1) {
            View teaser = inflater.inflate(R.layout.rss_card_text_only, parent, false);
            holder = cardHelper.getViewHolder(teaser);
        } else {
            View teaser = inflater.inflate(R.layout.rss_card_top_image, parent, false);
            holder = cardHelper.getViewHolder(teaser);
        }
        return holder;
    }

}
