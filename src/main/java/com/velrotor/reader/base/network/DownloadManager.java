package com.velrotor.reader.base.network;

import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.DownloadInfo;
import com.velrotor.reader.base.model.ProvisionalImage;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.storage.Storage;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Downloads issues into the storage and the database: the XML with its articles, then its pages and their
 * thumbnails. Downloads wait as pending until {@link DownloadService} runs them; they can be paused and resumed.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /** Queues the download of an announced issue. @return whether it was queued: false when the issue is complete */
    public boolean startDownload(ProvisionalItem item, boolean isAutoDownload, boolean downloadSpreadFiles) {
        DatabaseHelper database = DatabaseHelper.getDatabaseHelper();
        Catalog catalog = database.getCatalog(item.getCustomer(), item.getCatalog());
        if (catalog == null) {
            ProvisionalImage cover = item.getLargestFrontPage();
            catalog = new Catalog(0, item.getCustomer(), item.getCatalog(), item.getFolderId(), item.getTitle(),
                    item.getTitleWithNoDate(), item.getPublicationDate(), cover == null ? 0 : cover.getWidth(),
                    cover == null ? 0 : cover.getHeight(), 0, item.getSpreadVersion(), AbstractCatalogData.PartialContent.None, false, 0);
            database.saveCatalog(catalog);
        }
        return startDownload(catalog, isAutoDownload, downloadSpreadFiles);
    }

    /** Queues the download of an announced issue; [forceNew]: a kept copy of it is deleted first, to get the issue anew. */
    public boolean startDownload(ProvisionalItem item, boolean isAutoDownload, boolean downloadSpreadFiles, boolean forceNew) {
        Catalog kept = DatabaseHelper.getDatabaseHelper().getCatalog(item.getCustomer(), item.getCatalog());
        if (forceNew && kept != null) {
            deleteDownload(kept);
        }
        return startDownload(item, isAutoDownload, downloadSpreadFiles);
    }

    /** Queues the download of a kept issue. @return whether it was queued: false when the issue is complete */
    public boolean startDownload(Catalog catalog, boolean isAutoDownload, boolean downloadSpreadFiles) {
        if (catalog.getPartialContent() == AbstractCatalogData.PartialContent.Full && catalog.checkAllFilesExist()) {
            return false;
        }
        if (downloadSpreadFiles && catalog.getPartialContent() != AbstractCatalogData.PartialContent.Full) {
            // the whole issue is to come, pages too: it belongs in the library from now on
            saveCatalog(catalog, catalog.getPages(), AbstractCatalogData.PartialContent.Full);
        }
        DatabaseHelper.getDatabaseHelper().setDownloadStatus(catalog.getCustomer(), catalog.getCatalog(), DownloadInfo.STATUS_PENDING);
        startService();
        return true;
    }

    /** The download stops after the file it is at. */
    public void pauseDownload(Catalog catalog) {
        Integer status = DatabaseHelper.getDatabaseHelper().getDownloadStatus(catalog.getCustomer(), catalog.getCatalog());
        if (status != null && status != DownloadInfo.STATUS_SUCCESS) {
            DatabaseHelper.getDatabaseHelper().setDownloadStatus(catalog.getCustomer(), catalog.getCatalog(), DownloadInfo.STATUS_PAUSED);
        }
    }

    /** @return whether the unfinished download is queued again */
    public boolean resumeDownload(Catalog catalog) {
        Integer status = DatabaseHelper.getDatabaseHelper().getDownloadStatus(catalog.getCustomer(), catalog.getCatalog());
        if (status == null || status == DownloadInfo.STATUS_SUCCESS) {
            return false;
        }
        DatabaseHelper.getDatabaseHelper().setDownloadStatus(catalog.getCustomer(), catalog.getCatalog(), DownloadInfo.STATUS_PENDING);
        startService();
        return true;
    }

    public boolean resumeDownload(ProvisionalItem item) {
        Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(item.getCustomer(), item.getCatalog());
        return catalog != null && resumeDownload(catalog);
    }

    /** @return the state of the download, or null when it was never downloaded */
    public DownloadInfo getDownloadInfo(String customer, int catalog) {
        Integer status = DatabaseHelper.getDatabaseHelper().getDownloadStatus(customer, catalog);
        return status == null ? null : new DownloadInfo(status);
    }

    public boolean isDownloadsRunningOrPending() {
        DatabaseHelper database = DatabaseHelper.getDatabaseHelper();
        return !database.getCatalogsWithDownloadStatus(DownloadInfo.STATUS_PENDING).isEmpty()
                || !database.getCatalogsWithDownloadStatus(DownloadInfo.STATUS_RUNNING).isEmpty();
    }

    /** Starts the service that runs the pending downloads. */
    public void startService() {
        Context context = ContextHolder.instance.getContext();
        context.startService(new Intent(context, DownloadService.class));
    }

    /** Runs the pending downloads, one after the other; called by {@link DownloadService} off the main thread. */
    void runPendingDownloads() {
        DatabaseHelper database = DatabaseHelper.getDatabaseHelper();
        for (List<Catalog> pending = database.getCatalogsWithDownloadStatus(DownloadInfo.STATUS_PENDING); !pending.isEmpty();
             pending = database.getCatalogsWithDownloadStatus(DownloadInfo.STATUS_PENDING)) {
            Catalog catalog = pending.get(0);
            database.setDownloadStatus(catalog.getCustomer(), catalog.getCatalog(), DownloadInfo.STATUS_RUNNING);
            int status;
            try {
                status = download(catalog);
            } catch (IOException e) {
                L.e(TAG, "Download of " + catalog.getDirectory() + " failed", e);
                status = DownloadInfo.STATUS_ERROR;
            }
            database.setDownloadStatus(catalog.getCustomer(), catalog.getCatalog(), status);
        }
    }

    /** @return the download's status afterwards: success, or paused when it was paused on the way */
    private int download(Catalog catalog) throws IOException {
        if (!catalog.isCatalogReady(null) && !downloadXml(catalog)) {
            throw new IOException("No XML for " + catalog.getDirectory());
        }
        catalog = DatabaseHelper.getDatabaseHelper().getCatalog(catalog.getCustomer(), catalog.getCatalog());
        if (catalog.getPartialContent() != AbstractCatalogData.PartialContent.Full) {
            return DownloadInfo.STATUS_SUCCESS; // an article's issue: its XML only
        }
        for (int page = 1; page <= catalog.getPages(); page++) {
            Integer status = DatabaseHelper.getDatabaseHelper().getDownloadStatus(catalog.getCustomer(), catalog.getCatalog());
            if (status == null || status == DownloadInfo.STATUS_PAUSED) {
                return DownloadInfo.STATUS_PAUSED;
            }
            fetch(R.string.url_catalog_page, catalog, page, catalog.getPageFile(page));
            fetch(R.string.url_catalog_thumb, catalog, page, catalog.getThumbnailForPage(page));
        }
        saveCatalog(catalog, catalog.getPages(), AbstractCatalogData.PartialContent.Full);
        return DownloadInfo.STATUS_SUCCESS;
    }

    /** Keeps the issue in the database with that many pages, that much of it here. */
    private static void saveCatalog(Catalog catalog, int pages, AbstractCatalogData.PartialContent content) {
        DatabaseHelper.getDatabaseHelper().saveCatalog(new Catalog(catalog.getDatabaseID(), catalog.getCustomer(), catalog.getCatalog(),
                catalog.getFolderId(), catalog.getTitle(), catalog.getNameOfCatalog(), catalog.getPublished(), catalog.getWidth(),
                catalog.getHeight(), pages, catalog.getSpreadVersion(), content,
                catalog.getAutoDeletePrevention(), catalog.getBookmark(Catalog.Bookmark.Page)));
    }

    /** Downloads a file of the issue into the storage, unless it is there. */
    private static void fetch(int template, Catalog catalog, int page, String path) throws IOException {
        File file = Storage.getInstance().getFile(path);
        if (file.exists()) {
            return;
        }
        String url = URLHelper.enrichUrl(Replace.in(ContextHolder.instance.getContext().getString(template))
                .replaceOptional("CUSTOMER", catalog.getCustomer())
                .replaceOptional("CATALOG", catalog.getCatalog())
                .replaceOptional("PAGE", page)).format().toString();
        save(url, file);
    }

    /** Keeps what the URL answers in the file, whole or not at all. */
    static void save(String url, File file) throws IOException {
        try (Response response = URLHelper.getHttpResponse(url)) {
            file.getParentFile().mkdirs();
            File part = new File(file.getPath() + ".part");
            try (FileOutputStream out = new FileOutputStream(part)) {
                out.write(response.body().bytes());
            }
            if (!part.renameTo(file)) {
                throw new IOException("Can not keep " + file);
            }
        }
    }

    /** Deletes the files and forgets it. @return whether it was there */
    public boolean deleteDownload(Catalog catalog) {
        File directory = Storage.getInstance().getFile(catalog.getDirectory());
        boolean existed = directory.exists() || DatabaseHelper.getDatabaseHelper().getCatalog(catalog.getCustomer(), catalog.getCatalog()) != null;
        deleteRecursively(directory);
        DatabaseHelper.getDatabaseHelper().deleteCatalog(catalog);
        return existed;
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }

    /**
     * Downloads the XML ({@code R.string.url_catalog_xml}) into its folder and keeps its articles in the
     * database, with its page count: {@code <catalog pages><article ref priority external_id><title/><subtitle/><content/><image width height
     * medium large/></article></catalog>}.
     *
     * @return whether it was downloaded and read
     */
    public boolean downloadXml(Catalog catalog) {
        String url = URLHelper.enrichUrl(Replace.in(ContextHolder.instance.getContext().getString(R.string.url_catalog_xml))
                .replaceOptional("CUSTOMER", catalog.getCustomer())
                .replaceOptional("CATALOG", catalog.getCatalog())).format().toString();
        try (Response response = URLHelper.getHttpResponse(url)) {
            byte[] xml = response.body().bytes();
            List<Article> articles = readArticles(catalog, xml);
            File file = Storage.getInstance().getFile(catalog.getDirectory() + "/catalog.xml");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(xml);
            }
            DatabaseHelper.getDatabaseHelper().saveArticles(catalog, articles);
            int pages = readPageCount(xml);
            if (pages != catalog.getPages()) {
                saveCatalog(catalog, pages, catalog.getPartialContent() == AbstractCatalogData.PartialContent.Full
                        ? AbstractCatalogData.PartialContent.Full : AbstractCatalogData.PartialContent.Partial);
            }
            return true;
        } catch (IOException | XmlPullParserException e) {
            L.e(TAG, "The XML of " + catalog.getDirectory() + " could not be read", e);
            return false;
        }
    }

    /** @return the "pages" of the XML's root element, 0 when it has none */
    private static int readPageCount(byte[] xml) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(xml), null);
        parser.nextTag();
        String pages = parser.getAttributeValue(null, "pages");
        return pages == null ? 0 : Integer.parseInt(pages);
    }

    private static List<Article> readArticles(Catalog catalog, byte[] xml) throws IOException, XmlPullParserException {
        List<Article> articles = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(xml), null);
        String ref = null, externalId = null, supertitle = null, title = null, subtitle = null, content = null;
        int priority = 0;
        List<Image> images = new ArrayList<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                switch (name) {
                    case "article":
                        ref = parser.getAttributeValue(null, "ref");
                        externalId = parser.getAttributeValue(null, "external_id");
                        String rank = parser.getAttributeValue(null, "priority");
                        priority = rank == null ? 0 : Integer.parseInt(rank);
                        supertitle = title = subtitle = content = null;
                        images = new ArrayList<>();
                        break;
                    case "supertitle": supertitle = parser.nextText(); break;
                    case "title": title = parser.nextText(); break;
                    case "subtitle": subtitle = parser.nextText(); break;
                    case "content": content = parser.nextText(); break;
                    case "image":
                        images.add(new Image(Integer.parseInt(parser.getAttributeValue(null, "width")),
                                Integer.parseInt(parser.getAttributeValue(null, "height")),
                                parser.getAttributeValue(null, "medium"), parser.getAttributeValue(null, "large")));
                        break;
                    default:
                        break;
                }
            } else if (event == XmlPullParser.END_TAG && name.equals("article")) {
                articles.add(new Article(catalog.getCustomer(), catalog.getCatalog(), ref, supertitle, title, subtitle, content, priority,
                        externalId, images));
            }
        }
        return articles;
    }
}
