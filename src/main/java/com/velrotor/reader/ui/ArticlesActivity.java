package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.helper.article.ArticleStatusHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of a downloaded issue; a tap opens one in the article reader. Articles read are dimmed.
 */
public class ArticlesActivity extends BaseActivity {

    private final List<Article> articles = new ArrayList<>();
    private RecyclerView list;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles);
        showBackNavigation();
        String customer = getIntent().getStringExtra(DynamicArticleActivity.EXTRA_CUSTOMER);
        // A missing catalog extra gives 0.
        int catalogId = getIntent().getIntExtra(DynamicArticleActivity.EXTRA_CATALOG_ID, 0);
        Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(customer, catalogId);
        // An unknown catalog leaves the list empty and the title as it was.
        if (catalog != null) {
            getSupportActionBar().setTitle(catalog.getFormattedTitle());
            // Articles are read once, on the main thread, when the screen is created.
            articles.addAll(DatabaseHelper.getDatabaseHelper().getArticles(catalog));
        }
        list = findViewById(R.id.articles_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // ViewHolder is abstract, so an empty anonymous subclass is used.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.articles_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Article article = articles.get(position);
                TextView title = holder.itemView.findViewById(R.id.article_headline);
                // Titles may hold HTML markup, which is rendered rather than shown as text.
                title.setText(Html.fromHtml(article.getTitle()));
                // Read articles are drawn at half opacity. The state is checked on every bind, so
                // a rebind shows changes.
                holder.itemView.setAlpha(ArticleStatusHelper.isRead(article.getCatalogNumber(), article.getRefID()) ? 0.5f : 1f);
                holder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(ArticlesActivity.this, DynamicArticleActivity.class);
                    intent.putExtra(DynamicArticleActivity.EXTRA_CUSTOMER, article.getCustomer());
                    intent.putExtra(DynamicArticleActivity.EXTRA_CATALOG_ID, article.getCatalogNumber());
                    intent.putExtra(DynamicArticleActivity.EXTRA_ARTICLE_REF, article.getRefID());
                    // It is opened for a result, so that coming back refreshes the read state.
                    startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE);
                });
            }

            @Override
            public int getItemCount() {
                return articles.size();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every row is rebound to pick up articles read meanwhile. RESULT_OK is set on any return,
        // whatever the request or result code.
        list.getAdapter().notifyDataSetChanged();
        setResult(RESULT_OK);
    }
}
