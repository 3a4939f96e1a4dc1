/*
 * Fills a kiosk teaser card's views from a Teaser and makes a tap open that article.
 * setupArticleCardView binds the content first, and that binding ends by applying read-state
 * dimming; it then attaches the click handler. A tap checks on a background task whether the
 * article's catalog is ready locally. If it is, the article screen starts with an intent from
 * createArticleIntent; otherwise the provisional item and article ref go to the activity's open
 * method. Blurb HTML is parsed off the main thread, images load through Glide, and one grayscale
 * filter is built lazily and reused by every card this helper binds.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.kioskcontent.TeaserCardViewHolder;
import com.velrotor.reader.view.TopCropImageView;
import com.velrotor.reader.view.images.GlideHelper;

public class ArticleTeaserCardHelper {
    public final static String TAG = "ArticleTeaserCardHelper";

    /**
     * Used to toggle the spinner, to start the article screen and to call open when the catalog is
     * not ready.
     */
    final BaseActivity activity;
    /**
     * Passed back to activity.open whenever the tapped article's catalog is missing or not ready.
     */
    final ProvisionalKt.ProvisionalItem provisionalItem;

    /**
     * Height for the text column: the resource value if it is positive, otherwise MATCH_PARENT; a
     * resource that resolves to 0 therefore yields MATCH_PARENT.
     */
    private final int textLayoutHeight;
    private boolean showCategories = true;
    private ColorMatrixColorFilter grayscaleFilter;

    public ArticleTeaserCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisionalItem) {
        this.activity = activity;
        this.provisionalItem = provisionalItem;
        int dimension = Application.getVR().getDimensionPixelSize(R.dimen.teaser_card_text_layout_height);
        this.textLayoutHeight = dimension > 0 ? dimension : LinearLayout.LayoutParams.MATCH_PARENT;
        // This overwrites the field's default of true, so after construction setShowCategories is
        // the only way to change it.
        showCategories = Application.getVR().getBoolean(R.bool.show_kiosk_teaser_category);
    }

    /**
     * Takes effect on the next bind only; cards that are already bound keep their category
     * visibility.
     */
    public void setShowCategories(boolean showCategories) {
        this.showCategories = showCategories;
    }

    /**
     * setOnClickListener replaces any earlier listener, so a recycled holder opens only the teaser
     * bound most recently.
     */
    public void setupArticleCardView(final Teaser teaser, final TeaserCardViewHolder viewHolder) {
        bindCardContent(teaser, viewHolder);
        bindClickListener(teaser, viewHolder);
    }

    /**
     * Visually update the card based on the read status of the article.
     *
     * @param teaser The teaser containing updated read-status.
     * @param viewHolder The view holder currently showing the given teaser.
     */
    public void updateReadStatus(Teaser teaser, TeaserCardViewHolder viewHolder) {
        // If we have a teaser and should dim read articles ...
        if (teaser != null && Application.getVR().getBoolean(R.bool.should_dim_read_articles)) {
            // Nothing is touched when the teaser is null or the flag is off. When the article is
            // unread, every alpha is reset to 1.0 and the filter is cleared, so a recycled holder
            // that last showed a read teaser is restored.
            final boolean isRead = teaser.isRead();

            // Dim articles category label
            if (viewHolder.mArticleCategory != null) {
                viewHolder.mArticleCategory.setAlpha(isRead ? 0.5f : 1.0f);
            }

            // Dim articles headline
            if (viewHolder.mArticleHeadline != null) {
                viewHolder.mArticleHeadline.setAlpha(isRead ? 0.5f : 1.0f);
            }

            // Dim articles page number
            if (viewHolder.mArticlePageNumber != null) {
                viewHolder.mArticlePageNumber.setAlpha(isRead ? 0.5f : 1.0f);
            }

            // Apply a grayscale filter to thumbnail
            if (viewHolder.mArticleImage != null && teaser.getImageURL() != null && teaser.getImageURL().length() > 0) {
                // The filter is applied only when the teaser has a non-empty image URL.
                applyReadFilter(viewHolder.mArticleImage, isRead);
            }

            // Dim content
            if (viewHolder.mArticleContent != null) {
                viewHolder.mArticleContent.setAlpha(isRead ? 0.5f : 1.0f);
            }
        }
    }

    private void bindClickListener(final Teaser teaser, TeaserCardViewHolder viewHolder) {
        viewHolder.mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (teaser != null) {
                    // The spinner goes on before the lookup; in this method it is switched off
                    // only on the ready branch.
                    activity.setSpinnerState(true);
                    // The database lookup runs in doInBackground, off the main thread. The ready
                    // flag is kept in a field because onPostExecute receives only the catalog.
                    new AsyncTask<Void, Void, Catalog>() {
                        public boolean catalogReady;

                        @Override
                        protected Catalog doInBackground(Void... args) {
                            Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(teaser.getCustomer(), teaser.getCatalog());
                            // Readiness needs both a catalog that was found and isCatalogReady for
                            // this article's ref; a null catalog counts as not ready.
                            catalogReady = (catalog != null && catalog.isCatalogReady(teaser.getRefID()));

                            return catalog;
                        }

                        @Override
                        protected void onPostExecute(Catalog catalog) {
                            if (catalogReady) {
                                Intent articleIntent = createArticleIntent(teaser.getCustomer(), teaser.getCatalog(), teaser.getRefID());
                                // Starting with RC_VIEW_ARTICLE lets the calling activity
                                // recognise the result when the article screen returns.
                                activity.startActivityForResult(articleIntent, KioskActivity.RC_VIEW_ARTICLE);
                                activity.setSpinnerState(false);
                            }
                            else {
                                // Falls back to the activity's own open path with the provisional
                                // item and this article's ref.
                                activity.open(provisionalItem, teaser.getRefID(), false, 0);
                            }
                        }
                    }.execute();
                }
            }
        });
    }

    /**
     * For a null teaser, binding is skipped and updateReadStatus also returns early, so the views
     * keep whatever an earlier bind set.
     */
    private void bindCardContent(Teaser teaser, TeaserCardViewHolder viewHolder) {
        if (teaser != null) {
            if (viewHolder.mArticleCategory != null) {
                viewHolder.mArticleCategory.setVisibility(showCategories ? View.VISIBLE : View.GONE);
                if (!TextUtils.isEmpty(teaser.getCategory())) {
                    viewHolder.mArticleCategory.setText(teaser.getCategory());
                } else {
                    // A null or empty category shows the generic article string instead.
                    viewHolder.mArticleCategory.setText(Application.getVR().getString(R.string.article));
                }
            }

            // The title is parsed as HTML, so tags in it become styling instead of appearing
            // literally.
            viewHolder.mArticleHeadline.setText(Html.fromHtml(teaser.getTitle()));

            if (viewHolder.mArticlePageNumber != null) {
                viewHolder.mArticlePageNumber.setText(Application.getVR().getString(R.string.page, teaser.getPage()));
            }
            if (viewHolder.mArticleImage != null) {
                if (teaser.getImageURL() != null && teaser.getImageURL().length() > 0) {
                    viewHolder.mArticleImage.setVisibility(View.VISIBLE);
                    if (viewHolder.mArticleTextLayout != null) {
                        // A width of 0 lets the weight decide the share: the text column gets
                        // weight 6 when an image is shown and weight 10 when it is not.
                        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, textLayoutHeight, 6.0f);
                        viewHolder.mArticleTextLayout.setLayoutParams(textLayoutParams);
                    }
                    // With a square image list the whole image fits the view. Otherwise a
                    // TopCropImageView is switched to MATRIX, so it draws through its image matrix
                    // rather than a preset fit.
                    if (teaser.getSquareImages() != null) {
                        viewHolder.mArticleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else if (viewHolder.mArticleImage instanceof TopCropImageView) {
                        viewHolder.mArticleImage.setScaleType(ImageView.ScaleType.MATRIX);
                    }

                    // The teaser's width and height are passed to the view before the image is
                    // loaded.
                    if (viewHolder.mArticleImage instanceof AspectImageView) {
                        ((AspectImageView) viewHolder.mArticleImage).setAspectRatio(teaser.getImageWidth(), teaser.getImageHeight());
                    }

                    loadImage(teaser.getImageURL(), viewHolder.mArticleImage);
                } else {
                    // Without an image URL the image is hidden and the text column widens to
                    // weight 10.
                    viewHolder.mArticleImage.setVisibility(View.GONE);
                    if (viewHolder.mArticleTextLayout != null) {
                        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, textLayoutHeight, 10.0f);
                        viewHolder.mArticleTextLayout.setLayoutParams(textLayoutParams);
                    }
                }
            }
            if (viewHolder.mArticleSubTitle != null) {
                // Teaser cards always hide the subtitle.
                viewHolder.mArticleSubTitle.setVisibility(View.GONE);
            }
            if (viewHolder.mArticleContent != null) {
                String blurb = teaser.getBlurb();
                // Besides null and empty, the literal text "null" also counts as no blurb.
                if (blurb != null && blurb.length() > 0 && !blurb.equals("null")) {
                    viewHolder.mArticleContent.setVisibility(View.VISIBLE);
                    // The view is shown at once; the async parse can hide it again if the parsed
                    // text turns out empty.
                    setHtmlTextAsync(viewHolder.mArticleContent, blurb);
                } else {
                    viewHolder.mArticleContent.setVisibility(View.GONE);
                }
            }
        }
        updateReadStatus(teaser, viewHolder);
    }

    private void setHtmlTextAsync(final TextView textView, final String blurb) {
        new AsyncTask<Void, Void, Spanned>() {
            @Override
            protected Spanned doInBackground(Void... args) {
                // Parsing runs on the thread pool, so several cards can parse their blurbs at the
                // same time.
                return Html.fromHtml(blurb);
            }

            @Override
            protected void onPostExecute(Spanned spanned) {
                // Text longer than 1200 characters is cut to its first 1199; a 1500-character
                // blurb shows 1199 characters, while a 1200-character one is kept whole.
                if (spanned.length() > 1200) {
                    spanned = (Spanned) spanned.subSequence(0, 1199);
                }
                if (spanned.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                    // Any exception from setText is caught and ignored, leaving the view's earlier
                    // text.
                    try {
                        textView.setText(spanned);
                    } catch (Exception exception) {

                    }
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadImage(String url, ImageView imageView) {
        if (imageView != null && url != null && url.length() > 0) {
            // Loads with the application context, an error drawable on failure, a 400 ms
            // cross-fade and a listener that logs load exceptions.
            Glide.with(Application.getAppContext())
                    .load(url)
                    .apply(new RequestOptions().error(R.drawable.missing_image_landscape))
                    .transition(new DrawableTransitionOptions().crossFade(400))
                    .listener(GlideHelper.getExceptionLoggerListener())
                    .into(imageView);
        }
    }

    private void applyReadFilter(ImageView articleImage, boolean isRead) {
        if (isRead) {
            articleImage.setColorFilter(getGrayscaleFilter());
        } else {
            // Clearing the filter for unread items stops a recycled view from staying gray.
            articleImage.setColorFilter(null);
        }
    }

    @NonNull
    private ColorMatrixColorFilter getGrayscaleFilter() {
        // Built once per helper on first use; a saturation of 0 removes all colour.
        if (grayscaleFilter == null) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0.f);
            grayscaleFilter = new ColorMatrixColorFilter(colorMatrix);
        }
        return grayscaleFilter;
    }

    @NonNull
    final Intent createArticleIntent(String customer, int catalogId, String articleRef) {
        Intent articleIntent = new Intent(activity, DynamicArticleActivity.class);
        articleIntent.putExtra("extra_customer", customer);
        articleIntent.putExtra("extra_catalog_id", catalogId);
        articleIntent.putExtra("extra_type", 1);
        articleIntent.putExtra("extra_article_ref", articleRef);
        articleIntent.putExtra("extra_from_teaser_or_library", true);
        articleIntent.putExtra("tagging_source", "Frontpage");
        return articleIntent;
    }


}
