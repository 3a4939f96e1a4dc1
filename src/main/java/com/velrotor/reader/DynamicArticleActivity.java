/*
 * Shows articles one per page in a ViewPager. onCreate fills the article list from the list passed
 * in the intent or, when there is none, from the database by customer and catalog id. It loads the
 * keys of all bookmarked articles and opens on the article whose ref id matches. Whenever a page
 * becomes current, articleShown marks it read, sets RESULT_OK and rebuilds the menu, whose
 * bookmark item is read from the in-memory key list. The same key is written to the database when
 * it is toggled.
 */
package com.velrotor.reader;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.helper.article.ArticleStatusHelper;
import com.velrotor.reader.ui.ShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The article reader: the articles of a downloaded issue (or the list it was given, with search words marked), one
 * a page, starting on the one asked for. An article read is marked so; it may be bookmarked and shared.
 */
public class DynamicArticleActivity extends BaseActivity {

    public static final String EXTRA_CUSTOMER = "extra_customer";
    public static final String EXTRA_CATALOG_ID = "extra_catalog_id";
    public static final String EXTRA_ARTICLE_REF = "extra_article_ref";
    public static final String EXTRA_ARTICLES = "extra_articles";
    public static final String EXTRA_HIGHLIGHTS = "extra_highlights";

    /**
     * Shared with ArticleAdapter. It is filled once in onCreate before the adapter is set, so the
     * page count matches it from the start.
     */
    private final List<Article> articles = new ArrayList<>();
    /**
     * Holds keys as built by key(), not Article objects, so membership does not depend on Article
     * equality.
     */
    private final List<String> bookmarked = new ArrayList<>();
    private ViewPager pager;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_article);
        showBackNavigation();

        List<Article> given = (List<Article>) getIntent().getSerializableExtra(EXTRA_ARTICLES);
        DatabaseHelper db = DatabaseHelper.getDatabaseHelper();
        if (given != null) {
            articles.addAll(given);
        } else {
            // A missing catalog id reads as 0. When no catalog is found, the list stays empty and
            // the title is left as it was.
            Catalog catalog = db.getCatalog(getIntent().getStringExtra(EXTRA_CUSTOMER), getIntent().getIntExtra(EXTRA_CATALOG_ID, 0));
            if (catalog != null) {
                articles.addAll(db.getArticles(catalog));
                getSupportActionBar().setTitle(catalog.getFormattedTitle());
            }
        }
        for (Article article : db.getBookmarkedArticles()) {
            bookmarked.add(key(article));
        }
        pager = findViewById(R.id.article_pager);
        // Without highlights the extra is null, and no words are marked.
        pager.setAdapter(new ArticleAdapter((List<String>) getIntent().getSerializableExtra(EXTRA_HIGHLIGHTS)));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                articleShown(position);
            }
        });
        String ref = getIntent().getStringExtra(EXTRA_ARTICLE_REF);
        // The loop does not stop at a match, so if several articles share the ref id, the last one
        // is shown.
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getRefID().equals(ref)) {
                pager.setCurrentItem(i, false);
            }
        }
        // The page listener only hears changes of page, so the starting page, which may still be
        // 0, is marked here. When the pager did move, that page is marked a second time, which
        // only repeats the read flag.
        articleShown(pager.getCurrentItem());
    }

    private static String key(Article article) {
        // For example, customer "x", catalog 12 and ref "a7" give "x/12/a7".
        return article.getCustomer() + "/" + article.getCatalogNumber() + "/" + article.getRefID();
    }

    private void articleShown(int position) {
        // Guards the empty list, where the pager still reports position 0.
        if (position < articles.size()) {
            Article article = articles.get(position);
            ArticleStatusHelper.setRead(article.getCatalogNumber(), article.getRefID());
            // Tells the caller that at least one article was shown.
            setResult(RESULT_OK);
        }
        invalidateOptionsMenu();
    }

    /** The article shown now, or null. */
    public Article getCurrentArticle() {
        int position = pager.getCurrentItem();
        return position < articles.size() ? articles.get(position) : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_menu, menu);
        Article article = getCurrentArticle();
        // The item reads "remove bookmark" only when the current article's key is in the list;
        // with no article it reads "bookmark".
        menu.findItem(R.id.menu_bookmark).setTitle(article != null && bookmarked.contains(key(article))
                ? R.string.remove_bookmark : R.string.bookmark);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Article article = getCurrentArticle();
        // With no article shown, every item, such as back navigation, goes to the base class.
        if (article == null) {
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.menu_bookmark) {
            // remove() returns true when the key was there, so a bookmarked article gives false
            // and is removed. A new one gives true, and its key is added back.
            boolean bookmark = !bookmarked.remove(key(article));
            if (bookmark) {
                bookmarked.add(key(article));
            }
            DatabaseHelper.getDatabaseHelper().setBookmarked(article, bookmark);
            invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_share) {
            new ShareDialog().showArticleSharingDialog(this, article);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ArticleAdapter extends PagerAdapter {
        private final List<String> highlights;

        ArticleAdapter(List<String> highlights) {
            this.highlights = highlights;
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page's key object is the view that instantiateItem returned.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Article article = articles.get(position);
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.article_page, container, false);
            ((TextView) view.findViewById(R.id.article_title)).setText(Html.fromHtml(article.getTitle()));
            TextView subtitle = view.findViewById(R.id.article_subtitle);
            subtitle.setText(article.getSubtitle() != null ? Html.fromHtml(article.getSubtitle()) : "");
            String content = article.getRawContent() != null ? article.getRawContent() : "";
            if (highlights != null) {
                for (String word : highlights) {
                    // Each word is quoted, so regex characters in it match literally. The (?i)
                    // flag ignores case, and $1 keeps the text's own casing, so "tax" turns "Tax
                    // rates" into "<b>Tax</b> rates".
                    content = content.replaceAll("(?i)(" + java.util.regex.Pattern.quote(word) + ")", "<b>$1</b>");
                }
            }
            ((TextView) view.findViewById(R.id.article_content)).setText(Html.fromHtml(content));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }
}
