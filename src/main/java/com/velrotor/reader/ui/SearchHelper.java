/*
 * Searches the local database across a list of catalogs. The catalogs are first sorted newest
 * first by published date; then each one that has articles is queried with DatabaseHelper.search,
 * and the hits are appended in that order. The supplied AsyncTask is checked before each catalog,
 * so a cancelled search stops early.
 */
package com.velrotor.reader.ui;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.utils.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchHelper {

	/**
	 * Sorts the caller's list in place, newest first, parsing published as yyyy-MM-dd; if either
	 * date fails to parse, the pair compares as equal.
	 */
	private static void sortByPublished(List<Catalog> newsPapers) {
		Collections.sort(newsPapers, new Comparator<Catalog>() {
			@Override
			public int compare(Catalog catalog1, Catalog catalog2) {
				try {
					String published1 = catalog1.getPublished();
					String published2 = catalog2.getPublished();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					Date date1 = formatter.parse(published1);
					Date date2 = formatter.parse(published2);
					return date2.compareTo(date1);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return 0;
			}
		});
	}

	public static ArrayList<Article> searchLocal(List<Catalog> newspapers, String searchString, AsyncTask asyncTask) {

		ArrayList<Article> searchResults = new ArrayList<>();

		DatabaseHelper db = DatabaseHelper.getDatabaseHelper();

		sortByPublished(newspapers);

		for (Catalog catalog : newspapers) {

			// A null task stops the loop at once, so callers get an empty list unless they pass a
			// task; cancellation is only checked between catalogs.
			if (asyncTask == null || asyncTask.isCancelled()) {
				break;
			}
			

			// Catalogs without stored articles are skipped before any query runs.
			if (!db.hasArticles(catalog, null)) {
				continue;
			}
			
			try {
				ArrayList<Article> temp = db.search(searchString, catalog);
				if (temp.size() > 0) {
					searchResults.addAll(temp);
				}
			} catch (SQLiteException e) {
				L.d(SearchHelper.class.getSimpleName(), e.getMessage(), e);
			}
		}
		return searchResults;
	}
}
