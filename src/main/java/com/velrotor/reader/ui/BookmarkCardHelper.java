/*
 * Fills a bookmark list card from an Article. setupCardView stores the holder in a field, then
 * bindArticle writes the headline, catalog title, an optional image, the subtitle and a trimmed
 * HTML body into it. The image is the first landscape, square or portrait image, in that order of
 * preference. A local file is used when it exists; otherwise a background download starts and the
 * remote URL is loaded. Because the holder is a field, each bind replaces the previous target.
 */
package com.velrotor.reader.ui;

import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.network.DownloadArticleImagesTask;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookmarkCardHelper {

    public final static String TAG = "BookmarkCardHelper";

    /**
     * Set only by setupCardView, which must run before bindArticle dereferences it.
     */
    private BookmarksContentAdapter.ViewHolder holder;

    private void bindArticle(final Article article) {
        // A null article leaves every view on the card unchanged.
        if (article != null) {
            holder.mHeadlineTextView.setText(article.getTitle());
            holder.mCatalogTitleTextView.setText(article.getCatalog().getFormattedTitle());

            if (holder.mImageView != null) {
                // This check uses getImages(), while the picture actually shown comes from the
                // orientation lists in getDisplayImage.
                if (article.getImages().size() > 0) {
                    loadArticleImage(article, holder.mImageView);
                    holder.mImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.mImageView.setVisibility(View.GONE);
                }
            }

            if (holder.mSubTitleTextView != null) {
                String subtitle = article.getSubtitle();
                if (subtitle != null && subtitle.length() > 0) {
                    holder.mSubTitleTextView.setText(article.getSubtitle());
                    holder.mSubTitleTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.mSubTitleTextView.setVisibility(View.GONE);
                }
            }

            if (holder.mContentTextView != null) {
                setHtmlText(holder.mContentTextView, article.getRawContent());
            }
        }

    }

    @Nullable
    private Image getDisplayImage(Article article) {
        Image image = null;
        if (article.getLandscapeImages() != null && article.getLandscapeImages().size() > 0) {
            image = article.getLandscapeImages().get(0);
        }
        if (image == null && article.getSquareImages() != null && article.getSquareImages().size() > 0) {
            image = article.getSquareImages().get(0);
        }
        if (image == null && article.getPortraitImages() != null && article.getPortraitImages().size() > 0) {
            image = article.getPortraitImages().get(0);
        }
        return image;
    }

    public void setupCardView(Article article, BookmarksContentAdapter.ViewHolder cardViewHolder) {
        this.holder = cardViewHolder;
        bindArticle(article);
    }

    /**
     * Bookmark bodies parse on SERIAL_EXECUTOR, one after another, while image downloads use the
     * thread pool.
     */
    private void setHtmlText(final TextView textView, final String html) {
        new AsyncTask<Void, Void, Spanned>() {
            @Override
            protected Spanned doInBackground(Void... args) {
                return Html.fromHtml(html);
            }

            @Override
            protected void onPostExecute(Spanned spanned) {
                // Text longer than 400 characters is cut to its first 399; a 1000-character body
                // shows 399 characters.
                if (spanned.length() > 400) {
                    spanned = (Spanned) spanned.subSequence(0, 399);
                }
                if (spanned.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                    // Any exception from setText is caught and ignored, leaving the view's earlier
                    // text.
                    try {
                        textView.setText(spanned);
                    } catch (Exception ignore) {

                    }
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void loadArticleImage(final Article article, final ImageView imageView) {
      if( imageView != null) {
        final Image image = getDisplayImage(article);
        if (image != null) {
          String imageLocation = image.getImageURL(false);
          // The URL is mapped to a storage location. If that file exists, the URL is replaced by a
          // file path string built from a resource, so Glide reads the local copy.
          File imageFile = Storage.getInstance().getFile(image.getImageLocation(imageLocation));
          if (imageFile.exists()) {
            imageLocation = Application.getVR().getString(R.string.file_absolute_path, imageFile.getAbsolutePath());
          }

          // When the file is missing, a download for this single article starts on the thread pool
          // while Glide loads the remote URL; a later bind can then find the file.
          if (!imageFile.exists()) {
            DownloadArticleImagesTask downloadArticleImagesTask = new DownloadArticleImagesTask();
            final List<Article> articles = new ArrayList<>(1);
            articles.add(article);
            downloadArticleImagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articles);
          }
          imageView.setVisibility(View.VISIBLE);
          // The image's width and height are passed to the view before loading.
          if (imageView instanceof AspectImageView) {
            ((AspectImageView) imageView).setAspectRatio(image.getWidth(), image.getHeight());
          }
          Glide.with(Application.getAppContext())
                  .load(imageLocation)
                  .into(imageView);
        } else {
          imageView.setVisibility(View.GONE);
        }
      }
    }

}
