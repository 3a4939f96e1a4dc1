package com.velrotor.reader.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.model.XMLSearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The reader's SQLite database: the downloaded issues (catalogs) and their articles, searchable in full text,
 * the articles the user bookmarked, and the teasers of the kiosk's issues with their versions.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "reader.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private static final String CATALOG_COLUMNS = "id, customer, catalog, folder_id, title, name, published, width, height,"
            + " pages, spread_version, partialcontent, auto_delete_prevention, bookmark_page";
    private static final String ARTICLE_COLUMNS = "customer, catalog, ref_id, supertitle, title, subtitle, content, priority, external_id, images";

    private final JsonAdapter<List<Teaser>> teasersAdapter =
            new Moshi.Builder().build().adapter(Types.newParameterizedType(List.class, Teaser.class));
    private final JsonAdapter<List<Image>> imagesAdapter =
            new Moshi.Builder().build().adapter(Types.newParameterizedType(List.class, Image.class));

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getDatabaseHelper() {
        if (instance == null) {
            instance = new DatabaseHelper(ContextHolder.instance.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE catalogs (id INTEGER PRIMARY KEY AUTOINCREMENT, customer TEXT NOT NULL, catalog INTEGER NOT NULL,"
                + " folder_id INTEGER, title TEXT, name TEXT, published TEXT, width INTEGER, height INTEGER, pages INTEGER,"
                + " spread_version INTEGER, partialcontent TEXT, auto_delete_prevention INTEGER, bookmark_page INTEGER,"
                + " UNIQUE (customer, catalog))");
        db.execSQL("CREATE TABLE articles (id INTEGER PRIMARY KEY AUTOINCREMENT, customer TEXT NOT NULL, catalog INTEGER NOT NULL,"
                + " ref_id TEXT NOT NULL, supertitle TEXT, title TEXT, subtitle TEXT, content TEXT, priority INTEGER, external_id TEXT, images TEXT,"
                + " bookmarked INTEGER NOT NULL DEFAULT 0, UNIQUE (customer, catalog, ref_id))");
        db.execSQL(XMLSearch.CREATE_VIRTUAL_FTS_TABLE);
        db.execSQL("CREATE TABLE downloads (customer TEXT NOT NULL, catalog INTEGER NOT NULL, status INTEGER NOT NULL,"
                + " PRIMARY KEY (customer, catalog))");
        db.execSQL("CREATE TABLE teasers (customer TEXT NOT NULL, catalog INTEGER NOT NULL, version INTEGER NOT NULL,"
                + " teasers TEXT NOT NULL, PRIMARY KEY (customer, catalog))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Keeps the issue (updating what was kept of it) and gives it its database id. @return the id */
    public long saveCatalog(Catalog catalog) {
        ContentValues values = new ContentValues();
        values.put("customer", catalog.getCustomer());
        values.put("catalog", catalog.getCatalog());
        values.put("folder_id", catalog.getFolderId());
        values.put("title", catalog.getTitle());
        values.put("name", catalog.getNameOfCatalog());
        values.put("published", catalog.getPublished());
        values.put("width", catalog.getWidth());
        values.put("height", catalog.getHeight());
        values.put("pages", catalog.getPages());
        values.put("spread_version", catalog.getSpreadVersion());
        values.put("partialcontent", catalog.getPartialContent().name());
        values.put("auto_delete_prevention", catalog.getAutoDeletePrevention() ? 1 : 0);
        values.put("bookmark_page", catalog.getBookmark(Catalog.Bookmark.Page));
        Catalog kept = getCatalog(catalog.getCustomer(), catalog.getCatalog());
        long id;
        if (kept != null) {
            id = kept.getDatabaseID();
            getWritableDatabase().update("catalogs", values, "id = ?", new String[]{String.valueOf(id)});
        } else {
            id = getWritableDatabase().insertOrThrow("catalogs", null, values);
        }
        catalog.setDatabaseID(id);
        return id;
    }

    /** @return the kept issue, or null */
    public Catalog getCatalog(String customer, int catalog) {
        Collection<Catalog> found = getCatalogs(null, null, "customer = '" + customer.replace("'", "''") + "' AND catalog = " + catalog);
        return found.isEmpty() ? null : found.iterator().next();
    }

    /**
     * @param customer only this customer's issues; null for all
     * @param orderBy  an SQL order, e.g. "published DESC"; null for none
     * @param where    an SQL condition on the columns, e.g. "partialcontent = 'Full'"; null for none
     */
    public Collection<Catalog> getCatalogs(String customer, String orderBy, String where) {
        List<String> args = new ArrayList<>();
        StringBuilder condition = new StringBuilder("1");
        if (customer != null) {
            condition.append(" AND customer = ?");
            args.add(customer);
        }
        if (where != null) condition.append(" AND (").append(where).append(")");
        List<Catalog> catalogs = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT " + CATALOG_COLUMNS + " FROM catalogs WHERE " + condition
                + (orderBy != null ? " ORDER BY " + orderBy : ""), args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                catalogs.add(new Catalog(c.getLong(0), c.getString(1), c.getInt(2), c.getLong(3), c.getString(4), c.getString(5),
                        c.getString(6), c.getInt(7), c.getInt(8), c.getInt(9), c.getInt(10),
                        AbstractCatalogData.PartialContent.valueOf(c.getString(11)), c.getInt(12) != 0, c.getInt(13)));
            }
        }
        return catalogs;
    }

    public boolean updateCatalogPreventAutoDeleteState(Catalog catalog) {
        ContentValues values = new ContentValues();
        values.put("auto_delete_prevention", catalog.getAutoDeletePrevention() ? 1 : 0);
        return getWritableDatabase().update("catalogs", values, "id = ?", new String[]{String.valueOf(catalog.getDatabaseID())}) == 1;
    }

    /** Keeps the articles, searchable, in place of those kept before. */
    public void saveArticles(Catalog catalog, List<Article> articles) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            deleteCatalogContent(catalog);
            for (Article article : articles) {
                ContentValues values = new ContentValues();
                values.put("customer", article.getCustomer());
                values.put("catalog", article.getCatalogNumber());
                values.put("ref_id", article.getRefID());
                values.put("supertitle", article.getSupertitle());
                values.put("title", article.getTitle());
                values.put("subtitle", article.getSubtitle());
                values.put("content", article.getRawContent());
                values.put("priority", article.getPriority());
                values.put("external_id", article.getExternalId());
                values.put("images", imagesAdapter.toJson(article.getImages()));
                long id = db.insertOrThrow("articles", null, values);
                ContentValues text = new ContentValues();
                text.put("article_id", String.valueOf(id));
                text.put("catalogID", String.valueOf(catalog.getDatabaseID()));
                text.put("title", article.getTitle());
                text.put("subtitle", article.getSubtitle());
                text.put("content", article.getRawContent() == null ? null : article.getRawContent().replaceAll("<[^>]*>", " "));
                db.insertOrThrow(XMLSearch.FTS_TABLE_NAME, null, text);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** @return the status of the download (see {@code DownloadInfo}), null when there is none */
    public Integer getDownloadStatus(String customer, int catalog) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT status FROM downloads WHERE customer = ? AND catalog = ?",
                new String[]{customer, String.valueOf(catalog)})) {
            return c.moveToFirst() ? c.getInt(0) : null;
        }
    }

    public void setDownloadStatus(String customer, int catalog, int status) {
        ContentValues values = new ContentValues();
        values.put("customer", customer);
        values.put("catalog", catalog);
        values.put("status", status);
        getWritableDatabase().insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** @return the kept issues whose download has that status */
    public List<Catalog> getCatalogsWithDownloadStatus(int status) {
        return new ArrayList<>(getCatalogs(null, null,
                "EXISTS (SELECT 1 FROM downloads d WHERE d.customer = catalogs.customer AND d.catalog = catalogs.catalog AND d.status = " + status + ")"));
    }

    /** Forgets the issue and its articles. */
    public void deleteCatalog(Catalog catalog) {
        deleteCatalogContent(catalog);
        getWritableDatabase().delete("downloads", "customer = ? AND catalog = ?",
                new String[]{catalog.getCustomer(), String.valueOf(catalog.getCatalog())});
        getWritableDatabase().delete("catalogs", "customer = ? AND catalog = ?",
                new String[]{catalog.getCustomer(), String.valueOf(catalog.getCatalog())});
    }

    /** Forgets the articles (the issue stays). */
    public void deleteCatalogContent(Catalog catalog) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(XMLSearch.FTS_TABLE_NAME, "catalogID = ?", new String[]{String.valueOf(catalog.getDatabaseID())});
        db.delete("articles", "customer = ? AND catalog = ?", new String[]{catalog.getCustomer(), String.valueOf(catalog.getCatalog())});
    }

    /** @param category unused filter: null for all articles */
    public boolean hasArticles(Catalog catalog, String category) {
        return !getArticles(catalog).isEmpty();
    }

    /** @return the highest-ranked article that has an image, or null */
    public Article getTopPriorityArticleWithImage(Catalog catalog) {
        for (Article article : getArticles(catalog)) {
            if (!article.getImages().isEmpty()) return article;
        }
        return null;
    }

    /** @return the articles, by rank */
    public ArrayList<Article> getArticles(Catalog catalog) {
        return articles("customer = ? AND catalog = ?", new String[]{catalog.getCustomer(), String.valueOf(catalog.getCatalog())}, "priority");
    }

    /** @return the articles whose text matches the full-text query */
    public ArrayList<Article> search(String query, Catalog catalog) {
        return articles("id IN (SELECT CAST(article_id AS INTEGER) FROM " + XMLSearch.FTS_TABLE_NAME + " WHERE " + XMLSearch.FTS_TABLE_NAME
                + " MATCH ? AND catalogID = ?)", new String[]{query, String.valueOf(catalog.getDatabaseID())}, "priority");
    }

    public void setBookmarked(Article article, boolean bookmarked) {
        ContentValues values = new ContentValues();
        values.put("bookmarked", bookmarked ? 1 : 0);
        getWritableDatabase().update("articles", values, "customer = ? AND catalog = ? AND ref_id = ?",
                new String[]{article.getCustomer(), String.valueOf(article.getCatalogNumber()), article.getRefID()});
    }

    public ArrayList<Article> getBookmarkedArticles() {
        return articles("bookmarked = 1", new String[0], "catalog DESC, priority");
    }

    private ArrayList<Article> articles(String where, String[] args, String orderBy) {
        ArrayList<Article> articles = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("articles", ARTICLE_COLUMNS.split(", "), where, args, null, null, orderBy)) {
            while (c.moveToNext()) {
                List<Image> images;
                try {
                    images = imagesAdapter.fromJson(c.getString(9));
                } catch (IOException e) {
                    images = null;
                }
                articles.add(new Article(c.getString(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getInt(7), c.getString(8), images));
            }
        }
        return articles;
    }

    /** @return the version of the kept teasers, 0 when none are kept */
    public int getArticleTeaserVersion(String customer, int catalog) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT version FROM teasers WHERE customer = ? AND catalog = ?",
                new String[]{customer, String.valueOf(catalog)})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** @return the kept teasers, empty when none are kept */
    public List<Teaser> getTeasers(String customer, int catalog) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT teasers FROM teasers WHERE customer = ? AND catalog = ?",
                new String[]{customer, String.valueOf(catalog)})) {
            return cursor.moveToFirst() ? teasersAdapter.fromJson(cursor.getString(0)) : new ArrayList<Teaser>();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    public void saveTeasers(String customer, int catalog, int version, List<Teaser> teasers) {
        ContentValues values = new ContentValues();
        values.put("customer", customer);
        values.put("catalog", catalog);
        values.put("version", version);
        values.put("teasers", teasersAdapter.toJson(teasers));
        getWritableDatabase().insertWithOnConflict("teasers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
