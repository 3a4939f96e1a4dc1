package com.velrotor.reader.base.model;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.List;

/**
 * An article's teaser in an issue: what the kiosk shows of it before the issue is opened.
 */
public class Teaser implements Serializable {
    private String customer;
    private int catalog;
    @Json(name = "ref_id")
    private String refID;
    private String title;
    private String blurb;
    private String category;
    private String author;
    @Json(name = "audio_url")
    private String audioUrl;
    @Json(name = "audio_duration")
    private long audioDuration;
    private int page;
    private String published;
    @Json(name = "image_url")
    private String imageURL;
    @Json(name = "image_width")
    private int imageWidth;
    @Json(name = "image_height")
    private int imageHeight;
    @Json(name = "square_images")
    private List<String> squareImages;
    @Json(name = "landscape_image")
    private String landscapeImage;
    @Json(name = "portrait_image")
    private String portraitImage;
    /**
     * Transient: left out of Java serialization, and Moshi skips transient fields too, so read
     * never comes from JSON and starts false.
     */
    private transient boolean read;

    public String getCustomer() {
        return customer;
    }

    public int getCatalog() {
        return catalog;
    }

    public String getRefID() {
        return refID;
    }

    public String getTitle() {
        return title;
    }

    public String getBlurb() {
        return blurb;
    }

    public String getCategory() {
        return category;
    }

    public String getAuthor() {
        return author;
    }

    /** @return the URL of the article read aloud, or null when it has none */
    public String getAudioUrl() {
        return audioUrl;
    }

    /** @return the length of the recording in seconds */
    public long getAudioDuration() {
        return audioDuration;
    }

    public int getPage() {
        return page;
    }

    /** @return the publication date, yyyy-MM-dd */
    public String getPublished() {
        return published;
    }

    /**
     * Returns the same yyyy-MM-dd string as getPublished, not a parsed date.
     */
    public String getPublishedDate() {
        return published;
    }

    public String getImageURL() {
        return imageURL;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public List<String> getSquareImages() {
        return squareImages;
    }

    public String getLandscapeImage() {
        return landscapeImage;
    }

    public String getPortraitImage() {
        return portraitImage;
    }

    public boolean isRead() {
        return read;
    }

    /** An issue's teasers and their version: {"version": 3, "teasers": [...]}. */
    public static class TeaserList {
        /**
         * The list's version number as the JSON gives it, next to its teasers.
         */
        private int version;
        private List<Teaser> teasers;

        public int getVersion() {
            return version;
        }

        public List<Teaser> getTeasers() {
            return teasers;
        }
    }
}
