package com.velrotor.reader.base.model;

import com.velrotor.reader.base.utils.storage.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded issue. Its files lie in the storage under {@code customer/catalog/}: {@code catalog.xml}, the pages
 * {@code pages/N.jpg} and their thumbnails {@code thumbs/N.jpg}.
 */
public class Catalog extends AbstractCatalogData {

    /** What is bookmarked in an issue. */
    public enum Bookmark { Page }

    private long databaseID;
    private final String customer;
    private final int catalog;
    private final long folderId;
    private final String title;
    private final String nameOfCatalog;
    private final String published;
    private final int width;
    private final int height;
    private final int pages;
    private final int spreadVersion;
    private PartialContent partialContent;
    private boolean autoDeletePrevention;
    private int bookmarkPage;

    public Catalog(long databaseID, String customer, int catalog, long folderId, String title, String nameOfCatalog,
                   String published, int width, int height, int pages, int spreadVersion, PartialContent partialContent,
                   boolean autoDeletePrevention, int bookmarkPage) {
        this.databaseID = databaseID;
        this.customer = customer;
        this.catalog = catalog;
        this.folderId = folderId;
        this.title = title;
        this.nameOfCatalog = nameOfCatalog;
        this.published = published;
        this.width = width;
        this.height = height;
        this.pages = pages;
        this.spreadVersion = spreadVersion;
        this.partialContent = partialContent;
        this.autoDeletePrevention = autoDeletePrevention;
        this.bookmarkPage = bookmarkPage;
    }

    @Override
    public String getCustomer() {
        return customer;
    }

    @Override
    public long getFolderId() {
        return folderId;
    }

    @Override
    public int getCatalog() {
        return catalog;
    }

    public long getDatabaseID() {
        return databaseID;
    }

    public void setDatabaseID(long databaseID) {
        this.databaseID = databaseID;
    }

    public String getTitle() {
        return title;
    }

    public String getNameOfCatalog() {
        return nameOfCatalog;
    }

    /** @return yyyy-MM-dd */
    public String getPublished() {
        return published;
    }

    /** @return the name and the date, e.g. "Handballwoche 2021-10-24" */
    public String getFormattedTitle() {
        return nameOfCatalog + " " + published;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPages() {
        return pages;
    }

    public int getSpreadVersion() {
        return spreadVersion;
    }

    public PartialContent getPartialContent() {
        return partialContent;
    }

    public boolean getAutoDeletePrevention() {
        return autoDeletePrevention;
    }

    public void setAutoDeletePrevention(boolean autoDeletePrevention) {
        this.autoDeletePrevention = autoDeletePrevention;
    }

    public int getBookmark(Bookmark bookmark) {
        return bookmarkPage;
    }

    /** @return the storage path of the folder */
    public String getDirectory() {
        return customer + "/" + catalog;
    }

    public String getThumbnailForPage(int page) {
        return getDirectory() + "/thumbs/" + page + ".jpg";
    }

    public String getPageFile(int page) {
        return getDirectory() + "/pages/" + page + ".jpg";
    }

    /** @return the pages whose file is missing */
    public List<Integer> getUndownloadedPages() {
        List<Integer> missing = new ArrayList<>();
        for (int page = 1; page <= pages; page++) {
            if (!Storage.getInstance().doesFileExists(getPageFile(page))) missing.add(page);
        }
        return missing;
    }

    @Override
    public boolean checkAllFilesExist() {
        return isCatalogReady(null) && getUndownloadedPages().isEmpty();
    }

    /** @return whether the XML, with its articles, is there */
    public boolean isCatalogReady(String articleRef) {
        return Storage.getInstance().doesFileExists(getDirectory() + "/catalog.xml");
    }

    /** Deletes the page files that are empty (blank pages). @return whether any was deleted */
    public boolean deletePotentialBlankPages() {
        boolean deleted = false;
        for (int page = 1; page <= pages; page++) {
            File file = Storage.getInstance().getFile(getPageFile(page));
            if (file.exists() && file.length() == 0) deleted |= file.delete();
        }
        return deleted;
    }
}
