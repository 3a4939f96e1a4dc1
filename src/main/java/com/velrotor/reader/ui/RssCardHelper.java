/*
 * Binds one FullRSS article onto an RssCardViewHolder and attaches a click listener that opens it.
 * setupCardView reads the dim-read-articles flag into a field, then bindCard fills the headline,
 * time, category visibility, image and HTML description, and ends with updateRead. updateRead
 * fades text and grays the image of read articles, but only when that flag is set. The inner
 * RssClickListener either runs a user validation step first or calls openRssItem. openRssItem
 * opens the article link in an in-app web view or an external app, or launches the detail screen
 * with the whole list. The grayscale filter is built once and reused for every card this helper
 * binds.
 */
package com.velrotor.reader.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * viewHolder is the holder type callers pass to setupCardView; getViewHolder always builds a plain
 * RssCardViewHolder and casts it to this type.
 */
public class RssCardHelper<viewHolder extends RssCardViewHolder> {
    public static final String TAG = "RssCardHelper";

    private final BaseActivity activity;
    /**
     * Null until getGrayscaleFilter first needs it, then reused.
     */
    private ColorMatrixColorFilter grayscaleFilter;
    /**
     * Set on every setupCardView call from a boolean resource; until the first call it is false,
     * so updateRead changes nothing.
     */
    private boolean shouldDimReadArticles;

    public RssCardHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Passing false clears any filter, so a recycled view that last showed a read article returns
     * to full color.
     */
    private void applyGrayscale(ImageView imageView, boolean doApply) {
        if (doApply) {
            imageView.setColorFilter(getGrayscaleFilter());
        } else {
            imageView.setColorFilter(null);
        }
    }

    @NonNull
    private ColorMatrixColorFilter getGrayscaleFilter() {
        if (grayscaleFilter == null) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 removes all color and keeps only brightness.
            matrix.setSaturation(0);
            grayscaleFilter = new ColorMatrixColorFilter(matrix);
        }

        return grayscaleFilter;
    }

    public viewHolder getViewHolder(@NonNull View view) {
        // Because of erasure the cast is unchecked and does nothing at runtime; the object is
        // always the base holder class.
        return (viewHolder) new RssCardViewHolder(view);
    }

    public void setupCardView(FullRSS rss, List<FullRSS> rssList, ProvisionalKt.ProvisionalItem item, final viewHolder rssCardView, boolean showCategory) {
        // Read before binding because bindCard finishes with updateRead, which depends on this
        // flag.
        shouldDimReadArticles = Application.getVR().getBoolean(R.bool.should_dim_read_articles);

        bindCard(rssCardView, rss, item, showCategory);
        // A new listener is made on each bind and holds the current article and holder, so a
        // recycled view opens the article it now shows.
        rssCardView.mRootLayout.setOnClickListener(new RssClickListener(activity, rss, rssList, rssCardView));
    }

    /**
     * A null article leaves the views alone. When dimming is on, read items get alpha 0.5 and
     * unread items 1.0, so a recycled view is also reset. When dimming is off, alpha and filters
     * are not touched.
     */
    public void updateRead(FullRSS rss, RssCardViewHolder rssCardViewHolder) {
        if (rss != null) {
            boolean isRead = rss.isRead();
            if (shouldDimReadArticles) {
                rssCardViewHolder.mRssHeadline.setAlpha(isRead ? 0.5f : 1.0f);
                rssCardViewHolder.mRssTime.setAlpha(isRead ? 0.5f : 1.0f);
                rssCardViewHolder.mRssCategory.setAlpha(isRead ? 0.5f : 1.0f);
                // The image and content views may be null depending on the layout, so they are
                // checked; headline, time and category are used without a check.
                if (rssCardViewHolder.mRssImage != null) {
                    applyGrayscale(rssCardViewHolder.mRssImage, isRead);
                }
                if (rssCardViewHolder.mRssContent != null) {
                    rssCardViewHolder.mRssContent.setAlpha(isRead ? 0.5f : 1.0f);
                }
            }
        }
    }

    /**
     * A null article hides the whole card instead of binding it.
     */
    private void bindCard(RssCardViewHolder rssCardViewHolder, FullRSS rss, ProvisionalKt.ProvisionalItem item, boolean showCategory) {
        if (rss != null) {
            rssCardViewHolder.mRootLayout.setVisibility(View.VISIBLE);

            rssCardViewHolder.mRssHeadline.setText(rss.getTitle());

            String time;
            // With a provisional item, the time-only format is chosen when the article's published
            // date string equals the item's publication date; otherwise the date format is used.
            if (showCategory && item != null) {
                String itemDate = item.getPublicationDate();
                String rssDate = rss.getPublishedDate();
                // rss.getPublishedDate() must be non-null here, because equals is called on it.
                boolean rssTodayOnDashboard = rssDate.equals(itemDate);
                time = formatPublishedTime(rss, rssTodayOnDashboard);
            } else {
                // Passing true always gives the time-only format; passing false gives time-only
                // for articles from today and the date format for older ones.
                time = formatPublishedTime(rss, showCategory);
            }

            rssCardViewHolder.mRssTime.setText(time);

            // Only the visibility changes; this method sets no category text.
            if (showCategory) {
                rssCardViewHolder.mRssCategory.setVisibility(View.VISIBLE);
            }

            if (rssCardViewHolder.mRssImage != null) {
                if (rss.getImage() != null && rss.getImage().length() > 0) {
                    if (rssCardViewHolder.mRssImage instanceof AspectImageView) {
                        FullRSS.ImageSize imageSize = rss.getImageSize();
                        // The aspect ratio is applied only for positive dimensions; otherwise a
                        // warning is logged and the view keeps its current ratio.
                        if (imageSize.width > 0 && imageSize.height > 0) {
                            ((AspectImageView) rssCardViewHolder.mRssImage).setAspectRatio(imageSize.width, imageSize.height);
                        } else {
                            L.w(TAG, "Unknown RSS image size " + imageSize.width + "x" + imageSize.height + " on rss " + rss.getTitle());
                        }
                    }
                    String localImageFilename = rss.getLocalImageName(rss.getImage());
                    if (Storage.getInstance().doesFileExists(localImageFilename)) {
                        loadImage("file://" + Storage.getInstance().getFile(localImageFilename).getAbsolutePath(), rssCardViewHolder.mRssImage);
                    } else {
                        loadImage(rss.getImage(), rssCardViewHolder.mRssImage);
                    }
                    rssCardViewHolder.mRssImage.setVisibility(View.VISIBLE);
                } else {
                    // The old drawable is cleared so a recycled view does not keep the previous
                    // article's image.
                    rssCardViewHolder.mRssImage.setImageDrawable(null);
                    rssCardViewHolder.mRssImage.setVisibility(View.GONE);
                }
            }
            if (rssCardViewHolder.mRssContent != null) {
                String content = rss.getDescription();
                if (content != null && content.length() > 0) {
                    rssCardViewHolder.mRssContent.setVisibility(View.VISIBLE);
                    setHtmlText(rssCardViewHolder.mRssContent, content);
                } else {
                    rssCardViewHolder.mRssContent.setVisibility(View.GONE);
                }
            }

            // Read styling runs last so it applies on top of the freshly bound views.
            updateRead(rss, rssCardViewHolder);
        } else {
            rssCardViewHolder.mRootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The flag here only means "always use the time format". If the published string fails to
     * parse, the raw getPublishedTime() value is returned unchanged.
     */
    private String formatPublishedTime(FullRSS rss, boolean showCategory) {
        String time = rss.getPublishedTime();

        String rssDateString = rss.getPublished();
        SimpleDateFormat rssFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date rssDate;

        try {
            rssDate = rssFormatter.parse(rssDateString);

            String todaysDate = DateHelper.getTodaysDate();
            String rssTeaserDate = rss.getPublishedDate();

            // The "today" check compares strings, so DateHelper.getTodaysDate() and
            // getPublishedDate() must use the same format.
            if (!showCategory && !todaysDate.equals(rssTeaserDate)) {
                String format = Application.getVR().getString(R.string.rssDateFormat);
                DateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
                time = dateFormat.format(rssDate);
            } else {
                String format = Application.getVR().getString(R.string.rssTimeFormat);
                DateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
                time = dateFormat.format(rssDate);
            }
        } catch (ParseException e) {
            L.e(TAG, "ParseException: " + e.getMessage(), e);
        }
        return time;
    }

    private void setHtmlText(TextView textView, String text) {
        Spanned value = Html.fromHtml(text);
        // A description longer than 1200 characters is cut to its first 1199, since the
        // subSequence end is exclusive. For example, 1500 characters shows 1199, while exactly
        // 1200 shows all of them.
        if (value.length() > 1200) {
            textView.setText((Spanned) value.subSequence(0, 1199));
        } else {
            textView.setText(value);
        }
    }

    private void loadImage(String url, ImageView imageView) {
        // A null view or an empty URL is skipped without error. Glide is tied to the application
        // context, so the load does not follow the activity lifecycle.
        if (imageView != null && url != null && url.length() > 0) {
            Glide.with(Application.getAppContext())
                    .load(url)
                    .into(imageView);
        }
    }


    /**
     * A non-static inner class, so it can call the helper's updateRead. It holds the article, full
     * list and holder as they were at bind time.
     */
    public class RssClickListener implements View.OnClickListener {

        private final BaseActivity activity;
        private final RssCardViewHolder holder;
        private final FullRSS rss;
        private final List<FullRSS> list;

        public RssClickListener(BaseActivity activity, FullRSS rss, List<FullRSS> list, RssCardViewHolder holder) {
            this.activity = activity;
            this.rss = rss;
            this.list = list;
            this.holder = holder;
        }

        /**
         * Shows a dialog that cannot be dismissed. Its one button starts LoginBuyActivity with the
         * article GUID and list, under request code 9001.
         */
        protected void handleValidationNoAccess() {
            new AlertDialog.Builder(activity).setIcon(R.drawable.ic_error_24dp).setTitle(R.string.login_message_title).setMessage(R.string.you_are_not_logged_in).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(activity, LoginBuyActivity.class);
                    intent.putExtra("extra_rss_guid", rss.getGUID());
                    // The cast throws ClassCastException if the list implementation is not
                    // Serializable.
                    intent.putExtra("extra_rss_list", (Serializable) list);
                    activity.startActivityForResult(intent, 9001);
                }
            }).setCancelable(false).show();
        }

        @Override
        public void onClick(View view) {
            // Clicks on a card with no article are ignored.
            if (rss != null) {
                boolean validateUser = Application.getVR().getBoolean(R.bool.rss_should_validate);
                if (validateUser) {
                    // The spinner is turned on before this listener and the activity are handed to
                    // the validation step; this class never turns it off.
                    activity.setSpinnerState(true);
                    AuthenticateManager authenticateManager = GenericComponentWrapper.Companion.getGenericComponent(activity.getApplication()).authenticateManager();
                    OpenRssCardValidateUser.Companion.validateUserRssCard(authenticateManager, this, activity);
                } else {
                    openRssItem();
                }
            }
        }

        protected void openRssDetailActivity() {
            Intent intent;
            intent = new Intent(activity, RssDetailActivity.class);
            // The tracking source depends on the host: KioskActivity gives "RSS Frontpage",
            // RssActivity gives "RSS Menu", and any other host gives "RSS".
            if (activity instanceof KioskActivity) {
                intent.putExtra("tracking_source", "RSS Frontpage");
            } else if (activity instanceof RssActivity) {
                intent.putExtra("tracking_source", "RSS Menu");
            } else {
                intent.putExtra("tracking_source", "RSS");
            }
            intent.putExtra("extra_rss_guid", rss.getGUID());
            intent.putExtra("extra_rss_list", (Serializable) list);
            // Together these flags make an existing RssDetailActivity in the task clear the
            // activities above it and receive this intent, instead of a new instance being
            // stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The result comes back to the host's onActivityResult, where read styling can be
            // refreshed.
            activity.startActivityForResult(intent, KioskActivity.RC_VIEW_RSS);
        }

        protected void openRssItem() {
            // If configured, open the card's link instead of the detail view

            if (Application.getVR().getBoolean(R.bool.rss_cards_in_kiosk_opens_link) && URLHelper.isValidHttpUrl(rss.getUrl())) {
                // If no app can handle the URL, startActivity throws ActivityNotFoundException and
                // the detail screen opens instead.
                try {
                    TrackingUtilities.INSTANCE.trackRSS(rss);
                    if (Application.getVR().getBoolean(R.bool.rss_cards_in_kiosk_opens_internal_link)) {
                        WebActivity.openWebActivity(activity, rss.getUrl(), Application.getVR().getString(R.string.rss));
                    } else {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(rss.getUrl()));
                        activity.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    // Open Rss Detail view
                    openRssDetailActivity();
                }
                // The article is marked read and its card restyled after the link path, including
                // when the detail fallback ran; the detail-only path below does neither.
                rss.hasBeenRead();
                updateRead(rss, holder);
            } else {
                // The detail screen opens only when the article is found in the list by equals; if
                // it is absent, the click does nothing.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equals(rss)) {
                        // Open Rss Detail view
                        openRssDetailActivity();
                        return;
                    }
                }
            }
        }
    }

}
