/*
 * When run, removes fully downloaded issues that are older than the auto-delete setting through
 * DownloadManager. The setting is stored as a string and parsed, and a value of 0 or less ends the
 * run at once. Any catalog that is published before the cut-off day and is not protected from
 * auto-deletion is deleted.
 */
package com.velrotor.reader.base.utils;

import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.ReaderPreferences;

import java.util.Date;

/**
 * Deletes the downloaded issues published longer ago than the setting {@link ReaderPreferences#AUTO_DELETE} says
 * (days; 0 = never), except those the user keeps. Runs under the lock of this class.
 */
public class AutoDelete implements Runnable {

    @Override
    public void run() {
        // Locking on the class keeps two concurrent runs from deleting the same catalogs at the
        // same time.
        synchronized (AutoDelete.class) {
            // A stored value that is not a number throws NumberFormatException out of run.
            int days = Integer.parseInt(ReaderPreferenceUtilities.getPreferencesString(ReaderPreferences.AUTO_DELETE,
                    ContextHolder.instance.getContext().getString(R.string.auto_delete_default_value)));
            if (days <= 0) {
                return;
            }
            String oldest = DateHelper.subtractDays(new Date(), days);
            DownloadManager downloads = new DownloadManager();
            for (Catalog catalog : DatabaseHelper.getDatabaseHelper().getCatalogs(null, null,
                    "partialcontent = '" + AbstractCatalogData.PartialContent.Full.name() + "'")) {
                // yyyy-MM-dd strings sort like dates, so compareTo < 0 means the issue was
                // published strictly before the cut-off day. An issue from exactly that day is
                // kept.
                if (!catalog.getAutoDeletePrevention() && catalog.getPublished().compareTo(oldest) < 0) {
                    downloads.deleteDownload(catalog);
                }
            }
        }
    }
}
