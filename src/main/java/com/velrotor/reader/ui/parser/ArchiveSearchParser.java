/*
 * Downloads one page of archive search results in the background and turns its results array into
 * a result set with the next offset and the total count. Any exception, from the request to a
 * missing required field, is logged and gives null. The response is closed either way.
 */
package com.velrotor.reader.ui.parser;

import android.os.AsyncTask;

import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a page of the archive search's hits; null when the search failed.
 */
public class ArchiveSearchParser extends AsyncTask<Void, Void, ArchiveSearchResultSet> {
    private static final String TAG = "ArchiveSearchParser";

    private final String url;

    public ArchiveSearchParser(String url) {
        this.url = url;
    }

    @Override
    protected ArchiveSearchResultSet doInBackground(Void... voids) {
        Response response = null;
        try {
            response = URLHelper.getHttpResponse(url);
            JSONObject json = new JSONObject(response.body().string());
            JSONArray results = json.optJSONArray("results");
            List<ArchiveSearchResult> hits = new ArrayList<>();
            // A missing results array gives an empty list of hits rather than an error.
            for (int i = 0; results != null && i < results.length(); i++) {
                JSONObject hit = results.getJSONObject(i);
                // customer and catalog are required, and one hit without them fails the whole
                // page. page defaults to 1 and the texts to empty strings, while a thumb that is
                // absent or JSON null becomes null.
                hits.add(new ArchiveSearchResult(hit.getString("customer"), hit.getInt("catalog"), hit.optInt("page", 1),
                        hit.optString("title"), hit.optString("content"), hit.optString("published"),
                        hit.isNull("thumb") ? null : hit.optString("thumb")));
            }
            // next_offset is -1 when absent, and result_count falls back to the number of hits on
            // this page.
            return new ArchiveSearchResultSet(json.optInt("next_offset", -1), json.optInt("result_count", hits.size()),
                    new ArrayList<>(hits));
        } catch (Exception e) {
            L.e(TAG, "Search failed: " + url, e);
            return null;
        } finally {
            // Runs on success and on failure; response is still null here when the request itself
            // threw.
            Utils.closeResponse(response);
        }
    }
}
