package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * An article's image, in a medium and a large size.
 */
public class Image implements Serializable {
    private int width;
    private int height;
    private String medium;
    private String large;

    public Image(int width, int height, String medium, String large) {
        this.width = width;
        this.height = height;
        this.medium = medium;
        this.large = large;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getMedium() {
        return medium;
    }

    public String getLarge() {
        return large;
    }

    /** @return the URL of the large or the medium image, whichever there is when the other is missing */
    public String getImageURL(boolean large) {
        String first = large ? this.large : medium;
        // getImageURL(true) with no large image returns medium, and the reverse. The result is
        // null only when both are missing.
        return first != null ? first : (large ? medium : this.large);
    }

    /** @return where the image of that URL is kept in the storage */
    public String getImageLocation(String url) {
        // Hex of the URL's hash plus its trailing 3–4 letter extension, if any; the same URL
        // always maps to the same file.
        return "images/" + Integer.toHexString(url.hashCode()) + url.replaceAll("^.*?(\\.[A-Za-z]{3,4})?$", "$1");
    }
}
