package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * An image of an announced issue, in one resolution.
 */
public class ProvisionalImage implements Serializable {
    /**
     * No constructor or setters, so only deserialization fills these; unset sizes stay 0 and the
     * URL null.
     */
    private int width;
    private int height;
    private String url;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }
}
