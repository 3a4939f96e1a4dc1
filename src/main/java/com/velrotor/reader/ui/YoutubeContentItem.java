/*
 * Turns one playlist item JSON object into a serializable set of display strings: title,
 * description, video id, a publish date reformatted to yyyy-MM-dd, and the url and size of one
 * chosen thumbnail. All parsing happens in the constructor, which reads the fields in order inside
 * a single try block. The first missing field stops the rest, and each unread value falls back to
 * an empty string, or to -1 for the thumbnail size. The key-path helpers and getFormattedDate
 * support that parsing, and after construction only the description can change.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeContentItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String TAG = YoutubeContentItem.class.getSimpleName();

    /**
     * The constant names match the thumbnail keys in the JSON, because selectThumbnail looks them
     * up through name().
     */
    public enum ThumbnailSize {
        medium, high, standard, maxres
    }

    /**
     * Empty string that valueOrEmpty substitutes for null, so it must be assigned before the first
     * valueOrEmpty call, which the constructor does right after the try block.
     */
    private String mEmpty;
    private String mTitle;
    private String mDescription;
    private String mDate;

    private String mVideoId;

    private String mVideoImageThumb;
    private final int mVideoImageWidth;
    private final int mVideoImageHeight;

    /**
     * The locals start as null so that a JSONException part way through leaves every later one
     * null, and those become empty values below. For example, a missing resourceId keeps the title
     * and description but leaves the id, date and thumbnail url empty, with width and height at
     * -1.
     */
    public YoutubeContentItem(JSONObject jsonObject) {
        String title = null;
        String date = null;
        String id = null;
        String description = null;
        JSONObject videoImage = null;
        try {
            JSONObject snippet = jsonObject.getJSONObject("snippet");
            title = snippet.getString("title");
            // Move on only if we have title
            description = snippet.getString("description");
            id = snippet.getJSONObject("resourceId").getString("videoId");
            // Move on only if we have id
            date = getFormattedDate(getStringOrEmpty(jsonObject, "snippet", "publishedAt"), "yyyy-MM-dd");
            videoImage = selectThumbnail(snippet);
        } catch(JSONException e) {
            // Fields that could not be read fall back to empty values below
        }
        mEmpty = "";
        mTitle = valueOrEmpty(title);
        mDescription = valueOrEmpty(description);
        // Substituting an empty object lets optString and optInt supply their defaults: an empty
        // url, and -1 for width and height.
        videoImage = videoImage != null ? videoImage : new JSONObject();
        mVideoImageThumb = videoImage.optString("url");
        mVideoImageWidth = videoImage.optInt("width", -1);
        mVideoImageHeight = videoImage.optInt("height", -1);
        mVideoId = valueOrEmpty(id);
        mDate = valueOrEmpty(date);

    }

    /**
     * Prefers standard only on big screens, then high, then medium, then the default key. A
     * missing thumbnails object or default entry throws, and the constructor catches that.
     */
    private JSONObject selectThumbnail(JSONObject snippet) throws JSONException {
        JSONObject thumbnails = snippet.getJSONObject("thumbnails");
        JSONObject selectedImage;
        if (thumbnails.has(ThumbnailSize.standard.name()) && Screen.isBigScreen()) {
            selectedImage = thumbnails.getJSONObject(ThumbnailSize.standard.name());
        } else if (thumbnails.has(ThumbnailSize.high.name())) {
            selectedImage = thumbnails.getJSONObject(ThumbnailSize.high.name());
        } else if (thumbnails.has(ThumbnailSize.medium.name())) {
            selectedImage = thumbnails.getJSONObject(ThumbnailSize.medium.name());
        } else {
            selectedImage = thumbnails.getJSONObject("default");
        }
        return selectedImage;
    }

    private String valueOrEmpty(String valueToTest) {
        return valueToTest != null ? valueToTest : mEmpty;
    }

    /**
     * Needs at least one key. Every key but the last names a nested object, and the last must hold
     * a string; for example, snippet then publishedAt reads root.snippet.publishedAt.
     */
    public static String getString(JSONObject object, String... keys) throws JSONException {
        int lastIndex = keys.length - 1;
        String result = null;

        for (int i = 0; i < lastIndex; i++) {
            object = object.getJSONObject(keys[i]);
        }

        // Will throw a JSONException if there is no element with the last keys
        // or it is an JSONObject and not a string
        result = object.getString(keys[lastIndex]);

        return result;
    }

    public String getDate() {
        return mDate;
    }

    public String getDescription() { return mDescription; }

    /**
     * Parses with a pattern that expects milliseconds and a literal Z, then formats with
     * newFormat, using the default locale for both. If parsing fails, the Date created at the
     * start is kept, so the result is the current date in the new format.
     */
    public String getFormattedDate(String date, String newFormat) {
        Date podcastDate = new Date();
        try {
            SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'", Locale.getDefault());
            podcastDate = dateParser.parse(date);
        } catch (ParseException e) {
            L.d(TAG, "Could not parse to Date object", e);
        }
        SimpleDateFormat podcastFormat = new SimpleDateFormat(newFormat, Locale.getDefault());
        return podcastFormat.format(podcastDate);
    }

    /**
     * On any JSONException this returns an empty string. It also builds a message from a resource
     * text followed by each key and a comma, for example snippet,publishedAt, and passes it to
     * L.d.
     */
    public String getStringOrEmpty(JSONObject object, String... keys) {
        String result = null;

        try {
            result = getString(object, keys);
        } catch (JSONException e) {
            result = "";

            StringBuilder builder = new StringBuilder(
                    Application.getVR().getString(R.string.log_warning_json_error_search_path));

            for (String key : keys) {
                builder.append(key);
                builder.append(',');
            }

            L.d(TAG, builder.toString());
        }

        return result;
    }

    public String getTitle() { return mTitle; }

    public String getVideoId() { return mVideoId; }

    public String getVideoImageThumb() { return mVideoImageThumb; }
    public int getVideoImageThumbHeight() { return mVideoImageHeight; }
    public int getVideoImageThumbWidth() { return mVideoImageWidth; }


    /**
     * The only setter; unlike the constructor, it stores a null as given.
     */
    public void setDescription(String description) { this.mDescription = description; }
}
