/*
 * Downloads, on a background thread, the medium-size image of each article in the given lists into
 * storage and skips files already present, so running it again fetches only what is missing.
 */
package com.velrotor.reader.base.network;

import android.os.AsyncTask;

import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.storage.Storage;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Keeps the articles' images (the medium size, which the cards show) in the storage, where
 * {@link Image#getImageLocation(String)} says.
 */
public class DownloadArticleImagesTask extends AsyncTask<List<Article>, Void, Void> {

    private static final String TAG = "DownloadArticleImages";

    @SafeVarargs
    @Override
    protected final Void doInBackground(List<Article>... lists) {
        for (List<Article> articles : lists) {
            for (Article article : articles) {
                for (Image image : article.getImages()) {
                    String url = image.getImageURL(false);
                    // Images with no URL for this size have nothing to download.
                    if (url == null) continue;
                    File file = Storage.getInstance().getFile(image.getImageLocation(url));
                    // A present file counts as done, since DownloadManager.save writes to a .part
                    // file and renames it only once it is written whole.
                    if (file.exists()) continue;
                    try {
                        DownloadManager.save(url, file);
                    } catch (IOException e) {
                        // A failed image is logged and the loop goes on with the next one.
                        L.e(TAG, "The image " + url + " could not be kept", e);
                    }
                }
            }
        }
        return null;
    }
}
