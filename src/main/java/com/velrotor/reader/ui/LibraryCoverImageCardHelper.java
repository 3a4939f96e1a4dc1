/*
 * Fills a library cover card from top-story data and from the catalog given at construction. The
 * headline comes from the HTML title, and the story image is chosen between locally stored and
 * remote files. The catalog's first-page thumbnail serves as the cover. getDynamicArticleIntent is
 * static and builds the reader intent without an instance. Both images are loaded through Glide
 * with the application context.
 */
package com.velrotor.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velrotor.reader.Application;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.librarycontent.LibraryItemAdapter;
import com.velrotor.reader.ui.librarycontent.TopStoryCoverData;
import com.velrotor.reader.view.TopCropImageView;

import java.io.File;

public class LibraryCoverImageCardHelper {

    public static final String TAG = "LibraryCoverImageCardHelper";
    /**
     * Supplies the cover's aspect ratio and the page-1 thumbnail path. It is dereferenced whenever
     * the holder has mCoverImage.
     */
    private final Catalog catalog;

    public LibraryCoverImageCardHelper(Catalog catalog) {
        this.catalog = catalog;
    }


    private void loadImageIntoView(String path, ImageView imageView) {
        // A null or empty path skips the load, so the view keeps whatever it showed before.
        if (null != imageView && null != path && path.length() > 0) {
            Glide.with(Application.getAppContext())
                    .load(path)
                    .into(imageView);
        }
    }

    @NonNull
    public static Intent getDynamicArticleIntent(Context context, String customer, int catalogId, String articleRef) {
        Intent intent = new Intent(context, DynamicArticleActivity.class);
        intent.putExtra("extra_customer", customer);
        intent.putExtra("extra_catalog_id", catalogId);
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_article_ref", articleRef);
        intent.putExtra("extra_from_teaser_or_library", true);
        intent.putExtra("extra_reorder_article_to_front", true);
        intent.putExtra("tagging_source", "Library");
        return intent;
    }

    public void setupCoverImageCardView(final TopStoryCoverData data, final LibraryItemAdapter.LibraryCoverImageViewHolder viewHolder) {
        if (data != null) {
            viewHolder.mHeadline.setText(Html.fromHtml(data.getTitle()));

            if (null != viewHolder.mImage) {
                if (null != data.getImage()) {
                    Image image = data.getImage();

                    viewHolder.mImage.setVisibility(View.VISIBLE);
                    // With the MATRIX scale type, the image matrix decides how the picture is
                    // placed, rather than a built-in scaling mode.
                    if (viewHolder.mImage instanceof TopCropImageView) {
                        viewHolder.mImage.setScaleType(ImageView.ScaleType.MATRIX);
                    }
                    if (viewHolder.mImage instanceof AspectImageView) {
                        int width = image.getWidth();
                        int height = image.getHeight();
                        ((AspectImageView) viewHolder.mImage).setAspectRatio(width, height);
                    }

                    String imagePath = image.getMedium();
                    if (null != imagePath) {
                        String path = image.getImageLocation(imagePath);
                        File file = Storage.getInstance().getFile(path);
                        if (file.exists()) {
                            imagePath = "file://" + file.getAbsolutePath();
                        }
                    } else {
                        // An empty path means nothing loads unless the large-image step below
                        // replaces it.
                        imagePath = "";
                    }

                    // Use the large image if stored locally, or fetch it remotely when on wifi
                    String largeImagePath = image.getLarge();
                    // A stored large file always wins. A remote large URL wins only on wifi.
                    // Example: with medium stored, large not stored, and wifi on, the remote large
                    // URL is loaded instead of the local medium file.
                    if (null != largeImagePath) {
                        String path = image.getImageLocation(largeImagePath);
                        File file = Storage.getInstance().getFile(path);
                        if (file.exists()) {
                            imagePath = "file://" + file.getAbsolutePath();
                        } else if (NetworksUtility.isWifiConnected()) {
                            imagePath = largeImagePath;
                        }
                    }
                    loadImageIntoView(imagePath, viewHolder.mImage);
                } else {
                    viewHolder.mImage.setVisibility(View.GONE);
                }
            }

            if (null != viewHolder.mCoverImage) {
                // The catalog's dimensions are applied before loading so the card reserves its
                // height ahead of the thumbnail.
                viewHolder.mCoverImage.setAspectRatio(catalog.getWidth(), catalog.getHeight());
                String path = catalog.getThumbnailForPage(1);
                File file = Storage.getInstance().getFile(path);
                if (file.exists()) {
                    String coverImagePath = Application.getVR().getString(R.string.file_absolute_path, file.getAbsolutePath());
                    viewHolder.mCoverImage.setVisibility(View.VISIBLE);
                    // SIZE_ORIGINAL loads the thumbnail at full resolution. A placeholder shows on
                    // error, and the image fades in over 400 ms.
                    Glide.with(Application.getAppContext())
                            .load(coverImagePath)
                            .apply(new RequestOptions()
                                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .error(R.drawable.card_front_page_placeholder))
                            .transition(new DrawableTransitionOptions().crossFade(400))
                            .into(viewHolder.mCoverImage);
                } else {
                    // There is no remote fallback for the cover, so the card hides it until a
                    // thumbnail for page 1 is stored locally.
                    viewHolder.mCoverImage.setVisibility(View.GONE);
                }
            }
        }
    }
}
