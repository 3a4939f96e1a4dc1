/*
 * Fills and wires a demo issue card. setupDemoCard stores the item and the removal callback,
 * attaches click handlers, and then fills in text, colors and the cover. A click on the card
 * records in preferences that the demo was downloaded, shows the spinner and asks the activity to
 * open the item; a second later it asks the adapter to drop the card. The hide button calls the
 * removal callback at once, while the open button triggers the card's own click. The item,
 * callback and handler are fields replaced on each setup, so the helper acts for the card bound
 * most recently.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Handler;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

public class DemoCardHelper {

    private BaseActivity activity;
    private Handler handler;
    private ProvisionalKt.ProvisionalItem provisionalItem;
    private RemoveDemoCallback removeCallback;

    /**
     * Implemented by the adapter that owns the demo card; it is called from the hide button and
     * after the delayed removal.
     */
    public interface RemoveDemoCallback {
        /**
         * Remove this item
         */
        void removeDemoFromAdapter();
    }


    public DemoCardHelper(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    public void setupDemoCard(final DemoCardViewHolder holder, RemoveDemoCallback removeDemoCallback, ProvisionalKt.ProvisionalItem demoProvisionalItem) {
        this.provisionalItem = demoProvisionalItem;
        // A Handler built with no arguments binds to the current thread's Looper, so setup must
        // run on a thread that has one, such as the main thread. The delayed removal then runs on
        // that thread.
        handler = new Handler();
        this.removeCallback = removeDemoCallback;
        // With a null item the card still gets its listeners but no aspect ratio or content.
        if (this.provisionalItem != null) {
            holder.mImageView.setAspectRatio(this.provisionalItem.getLargestFrontPage().getWidth(), this.provisionalItem.getLargestFrontPage().getHeight());
        }

        holder.mHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide removes the card without opening anything.
                removeCallback.removeDemoFromAdapter();
            }
        });

        holder.mOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Call click action on card (see below)
                holder.mDemoCard.callOnClick();
            }
        });

        holder.mDemoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written before the open call.
                ReaderPreferenceUtilities.applyPreferenceValue("has_demo_catalog_been_downloaded", true);
                activity.setSpinnerState(true);
                // Opens the item stored by the latest setup, which is not necessarily the one this
                // holder was bound with if the helper has since been reused.
                activity.open(provisionalItem, null, false, 1);

                // Remove demo card from adapter after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked because a later setup may have replaced the callback with null
                        // during the one-second delay.
                        if (removeCallback != null) {
                            removeCallback.removeDemoFromAdapter();
                        }
                    }
                }, 1000);
            }
        });
        populateCard(holder);
    }

    /**
     * Does nothing when no item is set, so texts and image already on the holder stay in place.
     */
    private void populateCard(DemoCardViewHolder holder) {
        if (provisionalItem != null) {
            String publications = ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.navdrawer_item_my_publications);
            // The text is formatted with the item title without its date and with the publications
            // term.
            holder.mTextView.setText(Application.getVR().getString(R.string.demo_card_text, provisionalItem.getTitleWithNoDate(), publications));
            holder.mFreeDownloadTextView.setText(Application.getVR().getString(R.string.title_demo_card));
            holder.mHideButton.setText(Application.getVR().getString(R.string.demo_card_got_it));
            holder.mOpenButton.setText(Application.getVR().getString(R.string.open));

            applyThemeColors(holder);

            holder.mImageView.setAspectRatio(provisionalItem.getLargestFrontPage().getWidth(), provisionalItem.getLargestFrontPage().getHeight());

            // Glide ties the load to the activity's lifecycle and shows the placeholder drawable
            // if the cover fails.
            Glide.with(activity)
                    .load(provisionalItem.getCoverImageUrl())
                    .apply(new RequestOptions().error(R.drawable.card_front_page_placeholder))
                    .into(holder.mImageView);
        }
    }

    /**
     * Picks black or white text from how dark the first accent color is. It then tints the cover
     * with a scrim built from that accent and picks the download icon and label color from how
     * dark the scrim is.
     */
    private void applyThemeColors(DemoCardViewHolder holder) {
        VolatileResources resources = Application.getVR();

        final int white = resources.getColor(R.color.White);
        final int black = resources.getColor(R.color.Black);

        boolean accentDark = UIHelper.isColorDark(resources.getColor(R.color.theme_accent_1));
        if (accentDark) {
            holder.mTextView.setTextColor(white);
            holder.mOpenButton.setTextColor(white);
            holder.mHideButton.setTextColor(white);
        } else {
            holder.mTextView.setTextColor(black);
            holder.mOpenButton.setTextColor(black);
            holder.mHideButton.setTextColor(black);
        }

        int imageScrimColor = resources.getColor(R.color.theme_accent_1);
        // The scrim color is derived from the accent, so its darkness can differ from the
        // accent's; that is why the download row is checked on its own.
        imageScrimColor = UIHelper.scaleTopPhotoColorToDefaultBG(imageScrimColor);
        holder.mImageView.setColorFilter(
                UIHelper.makeSessionImageScrimColorFilter(imageScrimColor, 0.25f, 0.20f));

        boolean darkImageScrim = UIHelper.isColorDark(imageScrimColor);
        if (darkImageScrim) {
            holder.mFreeDownloadImageView.setImageResource(R.drawable.ic_file_download_white_24dp);
            holder.mFreeDownloadTextView.setTextColor(white);
        } else {
            holder.mFreeDownloadImageView.setImageResource(R.drawable.ic_file_download_black_24dp);
            holder.mFreeDownloadTextView.setTextColor(black);
        }
    }
}
