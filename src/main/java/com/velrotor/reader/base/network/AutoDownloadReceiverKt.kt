/*
 * Starts an automatic download of a provisional item on a background IO coroutine. It first logs
 * in with saved credentials for the item's customer and catalog, then asks a new DownloadManager
 * to start the download. If the download starts, it deletes any catalogs the item replaces and
 * runs DownloadService under a wake lock. It then schedules the next auto download: by alarm
 * before Lollipop, or by a job on later releases. Any exception is only logged.
 */
package com.velrotor.reader.base.network

import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.legacy.content.WakefulBroadcastReceiver

import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.utils.Logging

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AutoDownloadReceiverKt {
    companion object {
        /**
         * Looks up each (customer, catalog) pair in replaceList and deletes that catalog's
         * download; pairs with no stored catalog are skipped, and a null list does nothing.
         */
        private fun deleteReplacedCatalogs(
            provisionalItem: ProvisionalItem,
            downloadManager: DownloadManager
        ) {
            provisionalItem.replaceList?.forEach { (customer, catalog) ->
                val replaceCatalog =
                    DatabaseHelper.getDatabaseHelper().getCatalog(customer, catalog)
                if (replaceCatalog != null) {
                    downloadManager.deleteDownload(replaceCatalog)
                }
            }
        }

        fun startDownload(
            authenticateManager: AuthenticateManager,
            provisionalItem: ProvisionalItem,
            context: Context
        ) {
            // GlobalScope ties the work to no lifecycle, so startDownload returns at once, before
            // login or download has run.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    authenticateManager.authenticateWithSavedCredentials(
                        provisionalItem.customer,
                        provisionalItem.catalog
                    )
                    Logging.debug(
                        this,
                        "Starting auto download of provisional $provisionalItem"
                    )
                    val downloadManager = DownloadManager()
                    val downloading =
                        downloadManager.startDownload(provisionalItem, true, true)
                    // Replaced catalogs are deleted only after the new download has started, so a
                    // failed start leaves them in place.
                    if (downloading && provisionalItem.canThisReplaceAnExistingCatalog) {
                        deleteReplacedCatalogs(provisionalItem, downloadManager)
                    }
                    if (downloading) {
                        val intent = Intent(context, DownloadService::class.java)
                        WakefulBroadcastReceiver.startWakefulService(context, intent)
                    }
                    // The next run is scheduled whether or not a download started; before Lollipop
                    // the alarm is also given the downloading flag.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        AutoDownloadReceiver.startAlarm(context, downloading)
                    } else {
                        DownloadJobService.scheduleAutoDownloadJob(context)
                    }
                } catch (e: Exception) {
                    Logging.debug(this, "Auto download failed $e")
                }
            }
        }
    }
}
