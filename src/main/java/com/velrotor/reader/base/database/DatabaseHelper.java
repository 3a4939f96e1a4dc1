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
import com.velrotor.reader.base.model.Teaser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader's SQLite database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "reader.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private final JsonAdapter<List<Teaser>> teasersAdapter =
            new Moshi.Builder().build().adapter(Types.newParameterizedType(List.class, Teaser.class));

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
        db.execSQL("CREATE TABLE teasers (customer TEXT NOT NULL, catalog INTEGER NOT NULL, version INTEGER NOT NULL,"
                + " teasers TEXT NOT NULL, PRIMARY KEY (customer, catalog))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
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
