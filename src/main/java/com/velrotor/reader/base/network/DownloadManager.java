package com.velrotor.reader.base.network;

import android.util.Xml;

import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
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
 * Downloads issues into the storage and the database.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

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
     * database: {@code <catalog><article ref priority external_id><title/><subtitle/><content/><image width height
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
            return true;
        } catch (IOException | XmlPullParserException e) {
            L.e(TAG, "The XML of " + catalog.getDirectory() + " could not be read", e);
            return false;
        }
    }

    private static List<Article> readArticles(Catalog catalog, byte[] xml) throws IOException, XmlPullParserException {
        List<Article> articles = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(xml), null);
        String ref = null, externalId = null, title = null, subtitle = null, content = null;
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
                        title = subtitle = content = null;
                        images = new ArrayList<>();
                        break;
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
                articles.add(new Article(catalog.getCustomer(), catalog.getCatalog(), ref, title, subtitle, content, priority,
                        externalId, images));
            }
        }
        return articles;
    }
}
