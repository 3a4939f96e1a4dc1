/*
 * Opens a catalog picked from archive search results, first resuming or starting its download when
 * needed. openOrStartDownloadArchiveSearch launches one coroutine at a time, tied to the
 * activity's lifecycle, and runs openOrStartDownload on the IO dispatcher. That method picks
 * resumeDownload or startDownload depending on whether a local catalog exists and is ready, then
 * acts on the integer status they return. A status of -1 sends the user to the login screen with
 * the search context. A status of 0 or 1 goes to openCatalog, which shows either an article or a
 * spread page. Spinner updates are switched back to the Main dispatcher.
 */
package com.velrotor.reader

import android.content.Intent

import androidx.lifecycle.lifecycleScope

import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.model.content.search.SearchResultSet
import com.velrotor.reader.ui.LoginBuyActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class OpenOrStartDownloadArchiveSearchTask {

    companion object {

        /**
         * Shared by every call through the companion, it holds the last launched job so that a
         * second request is ignored while the first is still active.
         */
        private var downloadJob: Job? = null

        fun openOrStartDownloadArchiveSearch(
            activity: ArchiveSearchActivity,
            provisional: ProvisionalItem,
            articleRef: String?,
            startingPage: Int,
            searchResultSet: SearchResultSet
        ) {
            // A job that has finished or been cancelled no longer blocks a new request.
            downloadJob?.let {
                if (it.isActive) {
                    return
                }
            }
            // launchWhenStarted suspends the block while the activity is below the STARTED state,
            // and lifecycleScope cancels it when the activity is destroyed.
            downloadJob = activity.lifecycleScope.launchWhenStarted {
                // moves the archive search work onto the IO dispatcher
                withContext(Dispatchers.IO) {
                    openOrStartDownload(provisional, activity, articleRef, startingPage, searchResultSet)
                }
            }
        }

        private suspend fun openOrStartDownload(
            item: ProvisionalItem,
            activity: ArchiveSearchActivity,
            articleRef: String?,
            startingPage: Int,
            searchResultSet: SearchResultSet
        ) {
        val databaseHelper = DatabaseHelper.getDatabaseHelper()
        val existingCatalog = databaseHelper.getCatalog(item.customer, item.catalog)
        val authenticateManager = activity.authenticateManager
        // The let block always yields a non-null Int, so the run branch only runs when no catalog
        // row exists. For example, a stored catalog that is ready for articleRef gives 0 without
        // any download work, while a stored but unready one goes to resumeDownload.
        val status = existingCatalog?.let {
            if (!existingCatalog.isCatalogReady(articleRef)) {
                OpenOrStartDownloadArchiveSearchTask.resumeDownload(item, authenticateManager)
            } else {
                0
            }
        } ?: run {
            OpenOrStartDownloadArchiveSearchTask.startDownload(item, authenticateManager)
        }

        when (status) {
            -1 -> { // failed to authenticate with existing credentials
                val intent = Intent(activity, LoginBuyActivity::class.java)
                // The item, page, search results and article reference travel with the intent so
                // the login screen has the same search context; 9001 is the request code.
                intent.putExtra("loginbuy.provisional_key", item)
                intent.putExtra(
                    "com.velrotor.reader.action.PAGE_TO_OPEN_ON_START",
                    startingPage
                )
                intent.putExtra("com.velrotor.reader.search_result_set", searchResultSet)
                intent.putExtra("refid", articleRef)
                activity.startActivityForResult(intent, 9001)
                withContext(Dispatchers.Main) {
                    activity.setSpinnerState(false)
                }
            }
            0, 1 -> { // there is a corresponding DB entry or download has been initiated successfully
                OpenOrStartDownloadArchiveSearchTask.openCatalog(
                    databaseHelper,
                    item,
                    articleRef,
                    activity,
                    startingPage,
                    searchResultSet
                )
            }
        }
        }

        /**
         * These helpers share status codes: 1 means a download was resumed or started, -1 means
         * saved-credential authentication threw, and -3 means the download manager reported
         * failure.
         */
        internal suspend fun resumeDownload(item: ProvisionalItem, authenticateManager: AuthenticateManager): Int {
            val downloadManager = DownloadManager()
            val downloadInfo = downloadManager.getDownloadInfo(item.customer, item.catalog)
            // It resumes only when a download record exists that is not at STATUS_SUCCESS; a
            // missing record or a successful one falls back to startDownload, which authenticates
            // first.
            return if (downloadInfo != null && downloadInfo.mStatus != DownloadInfo.STATUS_SUCCESS) {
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
            // Any exception from authentication becomes -1 and no download is attempted, which
            // leads the caller to the login screen.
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
            // The catalog is looked up again after any resume or start; when it is still null,
            // nothing is opened and only the spinner is reset.
            val catalog = databaseHelper.getCatalog(item.customer, item.catalog)
            if (catalog != null) {
                // A non-null article reference opens that article directly with type 1; otherwise
                // the spread view opens at the given page with the search results.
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
            // This runs whether or not a catalog was found, so the spinner is cleared on both
            // paths.
            withContext(Dispatchers.Main) {
                activity.setSpinnerState(false)
            }
        }
    }
}
