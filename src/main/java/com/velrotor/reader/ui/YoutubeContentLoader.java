/*
 * Fetches one page of a YouTube playlist over HTTP and turns each entry of the response's items
 * array into a YoutubeContentItem. The API key, the cache period and the fallback playlist id come
 * from resources read once, when the loader is constructed. getYouTubeItems blocks on the network
 * call, so it belongs off the main thread. Every failure path returns the list built so far, which
 * is empty unless parsing fails part way through the items.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.OkHttpFactory;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.VolatileResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeContentLoader {

    private static final String LOG_TAG = "YoutubeContentLoader";

    /**
     * This must be declared first, because the two fields below read from it during field
     * initialization.
     */
    private final VolatileResources resources = Application.getVR();
    private final String apiKey= resources.getString(R.string.google_developer_api_key);
    private final int redownloadPeriod = resources.getInteger(R.integer.kiosk_xml_redownload_period);

    /**
     * A null or empty id falls back to the configured playlist id. A missing API key or playlist
     * id returns an empty list without sending any request.
     */
    public ArrayList<YoutubeContentItem> getYouTubeItems(String id) {
        ArrayList<YoutubeContentItem> playlistItems = new ArrayList<>();
        String playlistId = id;
        if (playlistId == null || playlistId.length() == 0) {
            playlistId = resources.getString(R.string.youtube_playlist_id);

        }

        if (apiKey.length() == 0) {
            L.w(LOG_TAG, "No Google Developer API key available");
            return playlistItems;
        }

        if (playlistId.length() == 0) {
            L.w(LOG_TAG, "YouTube playlist id");
            return playlistItems;
        }

        int limit;
        // Connection type 0 selects the mobile playlist size resource and any other type selects
        // the wifi size. The chosen number fills the LIMIT placeholder.
        if(NetworksUtility.getConnectionType() == 0) {
            limit =  resources.getInteger(R.integer.youtube_playlist_size_mobile);
        } else {
            limit = resources.getInteger(R.integer.youtube_playlist_size_wifi);
        }
        Replace replace = Replace.in(resources.getString(R.string.url_youtube_playlist_items));
        String url = URLHelper.enrichUrl(replace)
                .replaceOptional("ID", playlistId)
                .replaceOptional("LIMIT", limit)
                .replaceOptional("API_KEY", apiKey)
                .format().toString();

        // The API key is masked so it does not end up in the log
        L.d(LOG_TAG, "Loading youtube items: " + url.replace(apiKey, "***"));

        OkHttpClient client = OkHttpFactory.INSTANCE.getClient();
        // The cache may answer for redownloadPeriod divided by 1000 seconds (for example, 3600000
        // gives 3600 seconds), and may serve a stale copy for up to 7200 seconds more.
        Request request = new Request.Builder()
                .url(url)
                .cacheControl(new CacheControl.Builder()
                        .maxAge(redownloadPeriod/1000,TimeUnit.SECONDS)
                        .maxStale(7200, TimeUnit.SECONDS)
                        .build())
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // A non-success status is turned into an IOException so it shares the catch below with
            // network and JSON errors.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

             JSONObject jsonObject = new JSONObject(response.body().string());

             JSONArray itemsJsonArray = jsonObject.getJSONArray("items");
             for (int i = 0; i < itemsJsonArray.length(); i++) {
                 JSONObject itemJsonObject = (JSONObject)itemsJsonArray.get(i);
                 // An item is added even when its fields are missing, because YoutubeContentItem
                 // falls back to empty values.
                 playlistItems.add(new YoutubeContentItem(itemJsonObject));
             }


        } catch (IOException | JSONException e) {
            L.e(LOG_TAG, e.getMessage(), e);
        } finally {
            // Runs after success and failure alike. When execute throws, response is still null
            // and closeResponse receives null.
            Utils.closeResponse(response);
        }

        return playlistItems;
    }
}
