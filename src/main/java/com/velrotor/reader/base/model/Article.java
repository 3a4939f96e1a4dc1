package com.velrotor.reader.base.model;

import com.velrotor.reader.base.database.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An article of a downloaded issue.
 */
public class Article implements Serializable {
    private final String customer;
    private final int catalogNumber;
    private final String refID;
    private final String supertitle;
    private final String title;
    private final String subtitle;
    private final String rawContent;
    private final int priority;
    private final String externalId;
    private final List<Image> images;

    public Article(String customer, int catalogNumber, String refID, String supertitle, String title, String subtitle,
                   String rawContent, int priority, String externalId, List<Image> images) {
        this.customer = customer;
        this.catalogNumber = catalogNumber;
        this.refID = refID;
        // A null supertitle is stored as "", so callers can test isEmpty() without a null check.
        this.supertitle = supertitle == null ? "" : supertitle;
        this.title = title;
        this.subtitle = subtitle;
        this.rawContent = rawContent;
        this.priority = priority;
        this.externalId = externalId;
        // A null list becomes an empty one. A given list is kept as passed, so later changes to it
        // show here.
        this.images = images == null ? new ArrayList<Image>() : images;
    }

    public String getCustomer() {
        return customer;
    }

    public int getCatalogNumber() {
        return catalogNumber;
    }

    public String getRefID() {
        return refID;
    }

    /** @return the line over the title, or "" */
    public String getSupertitle() {
        return supertitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /** @return the article's HTML */
    public String getRawContent() {
        return rawContent;
    }

    /** @return its rank in the issue: 1 is the top story */
    public int getPriority() {
        return priority;
    }

    public String getExternalId() {
        return externalId;
    }

    /** @return the issue it is in */
    public Catalog getCatalog() {
        // Looked up in the database on every call; the Article holds only the customer and number.
        return DatabaseHelper.getDatabaseHelper().getCatalog(customer, catalogNumber);
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Image> getLandscapeImages() {
        List<Image> found = new ArrayList<>();
        // Orientation follows pixel sizes. An 800×800 image is in none of landscape or portrait,
        // only in getSquareImages, so the three lists never overlap.
        for (Image image : images) if (image.getWidth() > image.getHeight()) found.add(image);
        return found;
    }

    public List<Image> getSquareImages() {
        List<Image> found = new ArrayList<>();
        for (Image image : images) if (image.getWidth() == image.getHeight()) found.add(image);
        return found;
    }

    public List<Image> getPortraitImages() {
        List<Image> found = new ArrayList<>();
        for (Image image : images) if (image.getWidth() < image.getHeight()) found.add(image);
        return found;
    }
}
