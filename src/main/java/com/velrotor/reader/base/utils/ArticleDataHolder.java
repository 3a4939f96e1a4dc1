package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.templatepackage.TemplateManifest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The articles of the issue being read and its title's template manifest, loaded once for the reader's screens.
 */
public final class ArticleDataHolder {

    private static final ArticleDataHolder INSTANCE = new ArticleDataHolder();

    private final List<Article> articles = new ArrayList<>();
    private TemplateManifest templateManifest;

    private ArticleDataHolder() {
    }

    public static ArticleDataHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the articles from the database and its title's template manifest, when it is downloaded.
     * The flags and the last argument tell the reader's screens what to prepare; the data is the same for all.
     */
    public synchronized void loadData(String customer, long folderId, int catalogNumber, boolean withArticles, int startPage,
                                      boolean withImages, boolean withTemplates, boolean withBookmarks, Object listener) {
        articles.clear();
        Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(customer, catalogNumber);
        if (catalog != null) {
            articles.addAll(DatabaseHelper.getDatabaseHelper().getArticles(catalog));
        }
        try {
            templateManifest = TemplateManifest.initTemplateManifest(customer, Long.toString(folderId));
        } catch (IOException e) {
            templateManifest = null;
        }
    }

    public synchronized TemplateManifest getTemplateManifest() {
        return templateManifest;
    }

    public synchronized void setTemplateManifest(TemplateManifest templateManifest) {
        this.templateManifest = templateManifest;
    }

    /** Forgets the loaded articles: the next reader loads them anew. */
    public synchronized void clear() {
        articles.clear();
    }
}
