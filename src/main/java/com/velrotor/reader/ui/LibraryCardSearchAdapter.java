/*
 * Shows search results as article cards in a RecyclerView, grouped under sticky headers keyed by
 * catalog number, and opens the article reader when a card is tapped. setSearchQuery turns the raw
 * query into highlight terms. Each click sends those terms along with the articles that share the
 * tapped card's customer and catalog. Binding fills the headline, catalog title, optional cover
 * image and subtitle, plus an HTML excerpt that is parsed on a background task and shortened
 * before display. Every bind and header lookup reads mArticles by position, so the list must match
 * what the adapter has reported to the RecyclerView.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LibraryCardSearchAdapter extends RecyclerView.Adapter<LibraryCardSearchAdapter.LibrarySearchViewHolder> implements StickyRecyclerHeadersAdapter<LibraryCardSearchAdapter.LibrarySearchHeaderViewHolder> {

    /**
     * The constructor stores the caller's list itself, so later edits by the caller show up here
     * and need an adapter notification.
     */
    public List<Article> mArticles = new ArrayList<>();

    public Activity mActivity;

    /**
     * Rebuilt by setSearchQuery and attached as "extra_highlights" to every intent that opens an
     * article.
     */
    private final ArrayList<String> searchTerms = new ArrayList<>();

    /**
     * Set while a click builds and starts the reader intent, and cleared as soon as startActivity
     * returns.
     */
    private boolean isOpeningArticle = false;

    public LibraryCardSearchAdapter(List<Article> articles, Activity activity) {
        mArticles = articles;
        mActivity = activity;
    }

    public static class LibrarySearchHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView headerTextView;

        public LibrarySearchHeaderViewHolder(View itemView) {
            super(itemView);
            headerTextView = itemView.findViewById(R.id.library_search_heder_text_view);
        }
    }

    public static class LibrarySearchViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView headlineView;
        private TextView contentTextView;
        private TextView subtitleView;
        private TextView catalogTitleView;
        private CardView cardView;

        public LibrarySearchViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.library_search_image);
            headlineView = itemView.findViewById(R.id.library_search_headline);
            contentTextView = itemView.findViewById(R.id.library_content_text);
            subtitleView = itemView.findViewById(R.id.library_subtitle_text);
            catalogTitleView = itemView.findViewById(R.id.library_catalog_title);
            cardView = itemView.findViewById(R.id.library_search_card);
        }
    }

    @Override
    public long getHeaderId(int position) {
        return mArticles.get(position).getCatalogNumber();
    }

    @Override
    public int getItemCount() {
        return mArticles.size();
    }

    /**
     * Splits the query into quoted phrases and the remaining single words, used as highlights.
     */
    public void setSearchQuery(String searchQuery) {
        searchTerms.clear();
        if (searchQuery != null) {
            Pattern pattern = Pattern.compile("\"(.*?)\"");
            Matcher matcher = pattern.matcher(searchQuery);
            // The non-greedy match makes "a" x "b" yield the two phrases a and b, not one span
            // running from the first quote to the last. Quoted phrases are added before single
            // words.
            while (matcher.find()) {
                String foundText = matcher.group(1);
                searchTerms.add(foundText);
            }
            // Example: for "red fox" jumps  high, red fox is taken first, the remainder  jumps
            // high splits on single spaces into "", jumps, "", high, and the empty pieces are
            // skipped, giving [red fox, jumps, high]. An unpaired quote is not removed and stays
            // inside a word.
            String[] terms = searchQuery.replaceAll("\"(.*?)\"", "").split(" ");

            for (String term : terms) {
                if (!TextUtils.isEmpty(term)) {
                    searchTerms.add(term);
                }
            }
        }
    }

    @Override
    public void onBindHeaderViewHolder(LibrarySearchHeaderViewHolder viewHolder, int position) {
        Article article = mArticles.get(position);
        viewHolder.headerTextView.setText(article.getCatalog().getFormattedTitle());
    }

    @Override
    public void onBindViewHolder(LibrarySearchViewHolder viewHolder, int position) {
        final Article article = mArticles.get(position);

        viewHolder.headlineView.setText(article.getTitle());
        viewHolder.catalogTitleView.setText(article.getCatalog().getFormattedTitle());

        // headlineView, catalogTitleView and cardView are used without a null check, so the card
        // layout must contain them. Image, subtitle and content are optional.
        if (viewHolder.imageView != null) {
            // Both branches set visibility because holders are recycled, and a holder that last
            // showed an image would otherwise keep it visible.
            if (article.getImages().size() > 0) {
                loadCoverImage(article, viewHolder.imageView);
                viewHolder.imageView.setVisibility(View.VISIBLE);
            } else viewHolder.imageView.setVisibility(View.GONE);
        }
        if (viewHolder.subtitleView != null) {
            String subtitle = article.getSubtitle();
            if (subtitle != null && subtitle.length() > 0) {
                viewHolder.subtitleView.setText(article.getSubtitle());
                viewHolder.subtitleView.setVisibility(View.VISIBLE);
            } else viewHolder.subtitleView.setVisibility(View.GONE);
        }
        if (viewHolder.contentTextView != null) {
            // onPostExecute decides the content view's visibility once parsing finishes, not at
            // this point.
            setHtmlTextAsync(viewHolder.contentTextView, article.getRawContent());
        }

        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a tap that arrives while another click on this adapter is still starting
                // the reader.
                if (isOpeningArticle) {
                    return;
                }
                isOpeningArticle = true;
                Intent intent = new Intent(mActivity, DynamicArticleActivity.class);
                intent.putExtra("extra_customer", article.getCustomer());
                intent.putExtra("extra_catalog_id", article.getCatalogNumber());
                intent.putExtra("extra_type", 1);
                // The reader receives only articles matching the tapped one's customer and catalog
                // number, kept in mArticles order.
                intent.putExtra("extra_articles", filterArticlesByCustomerAndCatalog(article.getCustomer(), article.getCatalogNumber(), mArticles));
                intent.putExtra("extra_article_ref", article.getRefID());
                intent.putExtra("extra_from_teaser_or_library", true);

                intent.putExtra("extra_highlights", searchTerms);
                intent.putExtra("tagging_source", "Library");
                mActivity.startActivity(intent);
                // startActivity returns without waiting for the new screen, so the guard is lifted
                // at once and later taps open articles again.
                isOpeningArticle = false;
            }
        });
    }

    @Override
    public LibrarySearchHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View librarySearchHeader = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.library_search_header_layout, parent, false);
        return new LibrarySearchHeaderViewHolder(librarySearchHeader);
    }

    @Override
    public LibrarySearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View librarySearchLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.library_search_card_layout, parent, false);

        return new LibrarySearchViewHolder(librarySearchLayout);
    }

    /**
     * Always returns a new list, which is empty when articleList is null or empty. Each article's
     * customer must be non-null, because equals is called on it.
     */
    private ArrayList<Article> filterArticlesByCustomerAndCatalog(String customer,
                                                                  int catalogId, List<Article> articleList) {

        ArrayList<Article> articles = new ArrayList<>();

        if (articleList != null && articleList.size() > 0) {
            for (Article article : articleList) {
                if (article.getCustomer().equals(customer)
                        && article.getCatalogNumber() == catalogId) {
                    articles.add(article);
                }
            }
        }
        return articles;
    }

    private void loadCoverImage(Article article, ImageView imageView) {
        // The guard checks getImages, but the image actually loaded comes from the landscape,
        // square or portrait lists. If all three are empty, nothing is loaded.
        if (null != imageView &&
                article.getImages().size() > 0 &&
                null != article.getImages().get(0)) {

            // Prefer landscape, then square, then portrait images
            Image image = null;
            if (null != article.getLandscapeImages() &&
                    article.getLandscapeImages().size() > 0) {
                image = article.getLandscapeImages().get(0);
            }
            if (null == image) {
                if (null != article.getSquareImages() &&
                        article.getSquareImages().size() > 0) {
                    image = article.getSquareImages().get(0);
                }
            }
            if (null == image) {
                if (null != article.getPortraitImages() &&
                        article.getPortraitImages().size() > 0) {
                    image = article.getPortraitImages().get(0);
                }
            }

            if (null != image) {
                // The chosen URL is mapped to a storage location and resolved to a local file. The
                // load path is built from that file's absolute path through a string resource,
                // with no existence check here.
                String path = image.getImageLocation(image.getImageURL(false));
                File file = Storage.getInstance().getFile(path);
                String imagePath = Application.getVR().getString(R.string.file_absolute_path, file.getAbsolutePath());
                // The aspect ratio comes from the image's own width and height and is set before
                // loading, so the view can size itself before the bitmap arrives.
                if (imageView instanceof AspectImageView) {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    ((AspectImageView) imageView).setAspectRatio(width, height);
                }
                // Using the application context means the load is not tied to the hosting
                // activity's lifecycle.
                Glide.with(Application.getAppContext()).load(imagePath).into(imageView);
            }
        }
    }

    private void setHtmlTextAsync(final TextView textView, final String htmlString) {
        // Html.fromHtml runs in doInBackground, off the main thread. Its result is applied to the
        // TextView in onPostExecute, on the main thread.
        final AsyncTask<Void, Void, Spanned> htmlFormattedTextAsyncTask = new AsyncTask<Void, Void, Spanned>() {
            @Override
            protected Spanned doInBackground(Void... voids) {
                return Html.fromHtml(htmlString);
            }

            @Override
            protected void onPostExecute(Spanned spanned) {
                // Example: a 1000-character excerpt is cut to characters 0 to 398, which is 399
                // characters. An excerpt of exactly 400 characters is kept whole. subSequence
                // keeps the spans, so the cast holds.
                if (spanned.length() > 400) {
                    spanned = (Spanned) spanned.subSequence(0, 399);
                }
                if (spanned.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                    // If setText throws, the exception is swallowed and the view stays visible
                    // with its previous text.
                    try {
                        textView.setText(spanned);
                    } catch (Exception ignored) {
                    }
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        };
        // SERIAL_EXECUTOR runs these tasks one after another, so excerpts are parsed in the order
        // the binds happened.
        htmlFormattedTextAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
