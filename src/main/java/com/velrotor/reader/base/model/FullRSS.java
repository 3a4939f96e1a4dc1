/*
 * Holds one parsed feed item, plus static steps that fetch, keep and track the feed.
 * getFullRSSItems downloads the feed into a FullRSSParser. saveRSSItemsToStorage writes that
 * parser's raw XML and one HTML page per item into Storage, then stores the download time. Stored
 * names are hex hash codes of the feed URL, the guid or the image URL. Read state is kept as a set
 * of guids in the app preferences.
 */
package com.velrotor.reader.base.model;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.parser.FullRSSParser;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.ReaderPreferences;
import com.velrotor.reader.base.utils.storage.Storage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Response;

/**
 * A news item of the app's RSS feed ({@code R.string.rss_url}).
 */
public class FullRSS implements Serializable {

    /**
     * Key of the string set of read guids in the app preferences.
     */
    private static final String READ_ITEMS = "com.velrotor.reader.rss_read_items";

    /** An image's size. */
    public static class ImageSize implements Serializable {
        public int width;
        public int height;
    }

    private final String guid;
    private final String url;
    private final String title;
    private final String description;
    private final String category;
    private final String image;
    private final ImageSize imageSize;
    /** yyyy-MM-dd HH:mm */
    private final String published;

    public FullRSS(String guid, String url, String title, String description, String category, String image,
                   ImageSize imageSize, String published) {
        this.guid = guid;
        this.url = url;
        this.title = title;
        this.description = description;
        this.category = category;
        this.image = image;
        this.imageSize = imageSize;
        this.published = published;
    }

    /** Downloads and parses the feed. */
    public static FullRSSParser getFullRSSItems() throws IOException {
        // The body is read fully into bytes before try-with-resources closes the response, so the
        // parser never touches a closed stream.
        try (Response response = URLHelper.getHttpResponse(URLHelper.enrichUrl(rssUrl()))) {
            return new FullRSSParser(response.body().bytes());
        }
    }

    /** Keeps the feed in the storage, each item's text as a page to read offline, and when it was downloaded. */
    public static void saveRSSItemsToStorage(FullRSSParser parser) throws IOException {
        File file = Storage.getInstance().getFile("rss/full_rss" + xmlFileNameSuffix() + ".xml");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(parser.getXml());
        }
        for (FullRSS item : parser.getFullRSSItems()) {
            // Puts the title in an h1, followed by the description, or nothing when it is null,
            // and stores the page at the item's getLocalName() path.
            Storage.getInstance().writeFile(new ByteArrayInputStream(("<html><body><h1>" + item.getTitle() + "</h1>"
                    + (item.getDescription() == null ? "" : item.getDescription()) + "</body></html>").getBytes(StandardCharsets.UTF_8)),
                    item.getLocalName());
        }
        // Reached only if every write above returned without an exception. The key carries the
        // same suffix, so each feed URL keeps its own time.
        ReaderPreferenceUtilities.setPreferenceValue(ReaderPreferences.FULL_RSS_XML_LAST_DOWNLOADED_LEY + xmlFileNameSuffix(),
                String.valueOf(System.currentTimeMillis()));
    }

    /** Tells the kept feeds of different feed URLs apart. */
    public static String xmlFileNameSuffix() {
        // toHexString treats the hash as unsigned, so a hash of 255 gives "_ff" and a hash of -1
        // gives "_ffffffff".
        return "_" + Integer.toHexString(rssUrl().hashCode());
    }

    private static String rssUrl() {
        return ContextHolder.instance.getContext().getString(R.string.rss_url);
    }

    public String getGUID() {
        return guid;
    }

    public String getUrl() {
        return url;
    }

    /** The storage path of the page kept for reading offline. */
    public String getLocalName() {
        // String.valueOf makes a null guid hash as "null", so all such items share one path.
        // equals and hashCode treat guids the same way.
        return "rss/html/" + Integer.toHexString(String.valueOf(guid).hashCode()) + ".html";
    }

    /** The page of the item on the web. */
    public String getSource() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category == null ? "" : category;
    }

    public String getImage() {
        return image;
    }

    public ImageSize getImageSize() {
        return imageSize;
    }

    /** The storage path where the image of that URL is kept. */
    public String getLocalImageName(String imageUrl) {
        // The regex replaces the whole URL with its trailing extension of three or four letters,
        // or with nothing. A URL ending in pic.jpeg keeps .jpeg. URLs ending in pic.png?w=2 or
        // clip.mp4 get no extension, because the query and the digit break the pattern.
        return "rss/images/" + Integer.toHexString(imageUrl.hashCode()) + imageUrl.replaceAll("^.*?(\\.[A-Za-z]{3,4})?$", "$1");
    }

    public String getPublished() {
        return published;
    }

    /** yyyy-MM-dd */
    public String getPublishedDate() {
        // Takes characters 0 to 9, the yyyy-MM-dd part. A non-null value shorter than 10
        // characters makes substring throw.
        return published == null ? null : published.substring(0, 10);
    }

    /** HH:mm */
    public String getPublishedTime() {
        // Takes everything from index 11 on, after the date and the space. A value holding only a
        // date, 10 characters long, throws.
        return published == null ? null : published.substring(11);
    }

    public boolean isRead() {
        return readItems().contains(guid);
    }

    /** Marks the item read, for good. */
    public void hasBeenRead() {
        // Copies the stored set first, because Android requires the set returned by getStringSet
        // to stay unmodified. apply() then saves it asynchronously.
        Set<String> read = new HashSet<>(readItems());
        read.add(guid);
        ContextHolder.instance.getContext().getSharedPreferences(ReaderPreferences.APP_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putStringSet(READ_ITEMS, read).apply();
    }

    private static Set<String> readItems() {
        return ContextHolder.instance.getContext().getSharedPreferences(ReaderPreferences.APP_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getStringSet(READ_ITEMS, new HashSet<String>());
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the guid alone, and two null guids count as equal.
        return o instanceof FullRSS && String.valueOf(guid).equals(String.valueOf(((FullRSS) o).guid));
    }

    @Override
    public int hashCode() {
        return String.valueOf(guid).hashCode();
    }
}
