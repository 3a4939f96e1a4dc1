package com.velrotor.reader

import android.content.Intent

import androidx.lifecycle.lifecycleScope

import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.model.content.search.SearchResultSet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class OpenOrStartDownloadArchiveSearchTask {

    companion object {

        private var downloadJob: Job? = null

        fun openOrStartDownloadArchiveSearch(
            activity: ArchiveSearchActivity,
            provisional: ProvisionalItem,
            articleRef: String?,
            startingPage: Int,
            searchResultSet: SearchResultSet
        ) {
            downloadJob?.let {
                if (it.isActive) {
                    return
                }
            }
            downloadJob = activity.lifecycleScope.launchWhenStarted(
                OpenOrStartDownloadArchiveSearchTaskCompanionOpenOrStartDownloadArchiveSearchClosure(
                    provisional,
                    activity,
                    articleRef,
                    startingPage,
                    searchResultSet
                )
            )
        }

        internal suspend fun resumeDownload(item: ProvisionalItem, authenticateManager: AuthenticateManager): Int {
            val downloadManager = DownloadManager()
            val downloadInfo = downloadManager.getDownloadInfo(item.customer, item.catalog)
            return if (downloadInfo != null && downloadInfo.mStatus != 200) {
                if (downloadManager.resumeDownload(item)) {
                    1 // resume successful
                } else {
                    -3 // resume error
                }
            } else {
                startDownload(item, authenticateManager)
            }
        }

        internal suspend fun startDownload(item: ProvisionalItem, authenticateManager: AuthenticateManager): Int {
            val downloadManager = DownloadManager()
            try {
                authenticateManager.authenticateWithSavedCredentials(
                    item.customer,
                    item.catalog
                )
            } catch (e: java.lang.Exception) {
                return -1 // authentication with the saved credentials failed
            }

            return if (!downloadManager.startDownload(item, false, true)) {
                -3 // startDownload error
            } else {
                1 // startDownload successful
            }
        }

        internal suspend fun openCatalog(databaseHelper: DatabaseHelper,
                                         item: ProvisionalItem,
                                         startingArticleRef: String?,
                                         activity: BaseActivity,
                                         page: Int,
                                         searchResultSet: SearchResultSet
        ) {
            val catalog = databaseHelper.getCatalog(item.customer, item.catalog)
            if (catalog != null) {
                if (startingArticleRef != null) {
                    val intent = Intent(activity, DynamicArticleActivity::class.java)
                    intent.putExtra("extra_customer", item.customer)
                    intent.putExtra("extra_catalog_id", item.catalog)
                    intent.putExtra("extra_type", 1)
                    intent.putExtra("extra_article_ref", startingArticleRef)
                    intent.putExtra("tagging_source", "Archive search")
                    activity.startActivity(intent)

                } else {
                    SpreadActivity.startSpreadOnPage(activity, catalog, page, searchResultSet)
                }
               withContext(Dispatchers.Main) {
                    activity.setSpinnerState(false)
                }
            }
            withContext(Dispatchers.Main) {
                activity.setSpinnerState(false)
            }
        }
    }
}
