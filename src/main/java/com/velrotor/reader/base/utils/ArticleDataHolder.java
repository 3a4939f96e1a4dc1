package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.model.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of the issue being read, loaded once for the reader's screens.
 */
public final class ArticleDataHolder {

    private static final ArticleDataHolder INSTANCE = new ArticleDataHolder();

    private final List<Article> articles = new ArrayList<>();

    private ArticleDataHolder() {
    }

    public static ArticleDataHolder getInstance() {
        return INSTANCE;
    }

    /** Forgets the loaded articles: the next reader loads them anew. */
    public synchronized void clear() {
        articles.clear();
    }
}
