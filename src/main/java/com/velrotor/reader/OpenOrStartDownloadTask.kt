/*
 * Decides, off the main thread, whether the catalog for a provisional item can be opened now or
 * must first be downloaded, then opens it or reports the outcome on screen.
 * openOrStartDownloadTask launches one coroutine at a time, tracked in the shared job field.
 * openOrStartDownload reads the catalog from the database, picks a status code directly or through
 * resumeDownload or startDownload, and dispatches on that code. Status -1 goes to handleAuthFail,
 * 0 and 1 go to openCatalogOrArticle, 2 shows the auto-download suggestion, and the rest show an
 * error toast. UI calls are wrapped in a switch to Dispatchers.Main because the work runs on
 * Dispatchers.IO.
 */
package com.velrotor.reader

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.android.SystemUtil
import com.velrotor.reader.ui.ArticlesActivity
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.utilities.android.ResourcesUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class OpenOrStartDownloadTask {
    companion object {
        /**
         * Shared by every call through the companion, it holds the last launched coroutine so that
         * a new request can be ignored while one is still active.
         */
        var job: Job? = null

        fun openOrStartDownloadTask(
            baseActivity: BaseActivity,
            provisional: ProvisionalItem,
            articleRef: String?,
            reorderArticleToFront: Boolean,
            startingPage: Int,
            retryAuthIfFailed: Boolean
        ) {
            val currentJob = job
            // A request that arrives while an earlier one is running is dropped without feedback.
            // Once the job completes or is cancelled, isActive is false and the next call launches
            // a new one.
            if (currentJob != null && currentJob.isActive) return
            // The coroutine belongs to the activity's lifecycleScope, so it is cancelled when the
            // activity is destroyed. launchWhenStarted holds off the body until the activity is at
            // least started.
            job = baseActivity.lifecycleScope.launchWhenStarted {
                // The database and download calls below block, so the whole flow runs on IO.
                withContext(Dispatchers.IO) {
                    openOrStartDownload(provisional, baseActivity, articleRef, retryAuthIfFailed, reorderArticleToFront, startingPage)
                }
            }
        }

        private suspend fun openOrStartDownload(
            provisional: ProvisionalItem,
            baseActivity: BaseActivity,
            articleRef: String?,
            retryAuthIfFailed: Boolean,
            reorderArticleToFront: Boolean,
            startingPage: Int
        ) {
            val databaseHelper = DatabaseHelper.getDatabaseHelper()
            // A null catalog means nothing is stored locally yet for this customer and catalog
            // pair.
            val catalog = databaseHelper.getCatalog(provisional.getCustomer(), provisional.getCatalog())
            val authenticateManager = baseActivity.authenticateManager
            // 0: catalog already available, 2: offer auto-download, otherwise the download call's result
            val status =
                if (catalog != null) {
                    // A stored catalog that is not ready for articleRef goes through
                    // resumeDownload. That call falls back to a fresh start when there is no
                    // unfinished download record.
                    if (catalog.isCatalogReady(articleRef)) {
                        0
                    } else {
                        OpenOrStartDownloadTask.resumeDownload(provisional, retryAuthIfFailed, authenticateManager)
                    }
                } else if (baseActivity.shouldShowAutoDownloadSuggestion()) {
                    // Status 2 is chosen only when nothing is stored and the activity asks for the
                    // suggestion. No download starts in that case.
                    2
                } else {
                    val downloadSpreadFiles = baseActivity.shouldDownloadSpreadFiles(provisional, articleRef)
                    OpenOrStartDownloadTask.startDownload(provisional, downloadSpreadFiles, retryAuthIfFailed, authenticateManager)
                }

            // Branches that touch the UI switch to Dispatchers.Main because this code runs on IO.
            // Each toast branch also turns the spinner off.
            when (status) {
                -3 -> withContext(Dispatchers.Main) {
        Toast.makeText(
            baseActivity,
            ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.error_downloading),
            Toast.LENGTH_SHORT
        ).show()
        baseActivity.setSpinnerState(false)
                }
                -2 -> withContext(Dispatchers.Main) {
        Toast.makeText(baseActivity, R.string.network_error, Toast.LENGTH_SHORT).show()
        baseActivity.setSpinnerState(false)
                }
                -1 -> OpenOrStartDownloadTask.handleAuthFail(retryAuthIfFailed, baseActivity, provisional, startingPage, articleRef, reorderArticleToFront)
                // Status 0 (already ready) and 1 (download started or resumed) share one path.
                // openCatalogOrArticle reads the catalog again instead of reusing the one fetched
                // above, since a download may only just have stored it.
                0, 1 -> OpenOrStartDownloadTask.openCatalogOrArticle(databaseHelper, provisional, articleRef, baseActivity, reorderArticleToFront, startingPage)
                // The suggestion is handed all of the original arguments, including startingPage
                // and retryAuthIfFailed.
                2 -> withContext(Dispatchers.Main) {
        baseActivity.showAutoDownloadSuggestion(
            provisional,
            articleRef,
            reorderArticleToFront,
            startingPage,
            retryAuthIfFailed
        )
                }
                else -> {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(baseActivity, ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.error_downloading), Toast.LENGTH_SHORT).show()
                        baseActivity.setSpinnerState(false)
                    }
                }
            }
        }

        internal suspend fun handleAuthFail(
            retryAuthIfFailed: Boolean,
            baseActivity: BaseActivity,
            provisionalItem: ProvisionalItem,
            startingPage: Int,
            articleRef: String?,
            reorderArticleToFront: Boolean
        ) {
            // Without a retry, the user goes straight to the login or purchase screen with an
            // empty message.
            if (!retryAuthIfFailed) {
                baseActivity.startLoginBuyActivity(
                    provisionalItem,
                    startingPage,
                    articleRef,
                    ""
                )
                return
            }
            try {
                // A successful re-authentication is followed by a new open-or-download request
                // through the activity, with false as its last argument.
                baseActivity.authenticateManager.authenticateWithSavedCredentials(
                    provisionalItem.customer,
                    provisionalItem.catalog,
                    "",
                    retryAuthIfFailed
                )
                baseActivity.openOrStartDownload(
                    provisionalItem,
                    articleRef,
                    reorderArticleToFront,
                    startingPage,
                    false
                )
            } catch (e: Exception) {
                // Failures from both the re-authentication and the renewed request land here. Only
                // an AuthenticationException contributes its message; any other exception passes
                // an empty string. This is the only path in this method that clears the spinner.
                baseActivity.startLoginBuyActivity(
                    provisionalItem,
                    startingPage,
                    articleRef,
                    if (e is AuthenticationException) e.message else ""
                )
                resetSpinner(baseActivity)
            }
        }

        internal suspend fun openCatalogOrArticle(
            db: DatabaseHelper,
            item: ProvisionalItem,
            articleRef: String?,
            baseActivity: BaseActivity,
            reorderArticleToFront: Boolean,
            startingPage: Int
        ) {
            val catalog: Catalog? = db.getCatalog(item.customer, item.catalog)
            // When no catalog is stored, nothing is opened and only the spinner is cleared.
            if (catalog != null) {
                // articleRef selects the screen: a non-empty ref opens that one article, an empty
                // string opens the article list, and null opens the page view at startingPage.
                if (articleRef != null) {
                    if (articleRef.length > 0) {
                        Logging.debug(this, "Opening article from $catalog with ref $articleRef")
                        val intent = Intent(baseActivity, DynamicArticleActivity::class.java)
                        // REORDER_TO_FRONT brings an existing instance of the article activity
                        // forward instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        intent.putExtra(
                            "extra_customer",
                            catalog.customer
                        )
                        intent.putExtra(
                            "extra_catalog_id",
                            catalog.catalog
                        )
                        intent.putExtra(
                            "extra_type",
                            1
                        )
                        intent.putExtra("extra_article_ref", articleRef)
                        intent.putExtra(
                            "extra_reorder_article_to_front",
                            reorderArticleToFront
                        )
                        intent.putExtra(
                            "tagging_source",
                            "Frontpage"
                        )
                        // The result comes back to the calling activity under
                        // KioskActivity.RC_VIEW_ARTICLE, the same code the article-list path uses.
                        baseActivity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE)
                    } else {
                        val intent = Intent(baseActivity, ArticlesActivity::class.java)
                        intent.putExtra("extra_customer", catalog.customer)
                        intent.putExtra("extra_catalog_id", catalog.catalog)
                        baseActivity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE)
                    }
                } else {
                    SpreadActivity.startSpreadOnPage(
                        baseActivity,
                        catalog,
                        item,
                        startingPage,
                        KioskActivity.RC_VIEW_SPREAD
                    )
                    // When SystemUtil.isBelowLargeHeap is true, the calling activity finishes
                    // right after launching the page view.
                    if (SystemUtil.isBelowLargeHeap) baseActivity.finish()
                }
            }
            // Runs in every case, including when no catalog was found and nothing was opened.
            resetSpinner(baseActivity)
        }

        internal suspend fun resetSpinner(baseActivity: BaseActivity) {
            // setSpinnerState touches the activity's views, so it runs on Main even when the
            // caller is on IO.
            withContext(Dispatchers.Main) {
                baseActivity.setSpinnerState(false)
            }
        }

        // Returns 1 on success, -1 when authentication fails and -3 when the download could not be started
        internal suspend fun resumeDownload(
            provisionalItem: ProvisionalItem,
            reorderArticleToFront: Boolean,
            authenticateManager: AuthenticateManager
        ): Int {
            val manager = DownloadManager()
            val downloadInfo =
                manager.getDownloadInfo(provisionalItem.customer, provisionalItem.catalog)
            // An unfinished download record is resumed: a successful resume gives 1 and a failed
            // one gives -3. With no record, or a record at STATUS_SUCCESS, a new download is
            // started with retryDownloadOnFail set to true.
            return if (downloadInfo != null && downloadInfo.mStatus != DownloadInfo.STATUS_SUCCESS) {
                if (manager.resumeDownload(provisionalItem)) {
                    1
                } else {
                    -3
                }
            } else {
                // An authentication failure inside startDownload reaches the caller from here as
                // -1.
                startDownload(
                    provisionalItem,
                    true,
                    reorderArticleToFront,
                    authenticateManager
                )
            }
        }

        // Returns 1 on success, -1 when authentication fails and -3 when the download could not be started
        internal suspend fun startDownload(
            provisionalItem: ProvisionalItem,
            retryDownloadOnFail: Boolean,
            reorderArticleToFront: Boolean,
            authenticateManager: AuthenticateManager
        ): Int {
            val downloadManager = DownloadManager()
            // For example, reorderArticleToFront true sends no extra parameters, while false
            // passes "&forcenew=true" as the extra authentication parameters.
            val extraAuthenticationParams =
                if (reorderArticleToFront) "" else "&forcenew=true"
            try {
                // Authentication must succeed before any download starts. Any exception, not only
                // an authentication one, is reported as -1 and no download is attempted.
                authenticateManager.authenticateWithSavedCredentials(
                    provisionalItem.customer,
                    provisionalItem.catalog,
                    extraAuthenticationParams
                )
            } catch (e: Exception) {
                return -1
            }
            // The second argument is fixed to false. A false result from the manager becomes -3.
            return if (downloadManager.startDownload(
                    provisionalItem,
                    false,
                    retryDownloadOnFail
                )
            ) {
                1
            } else {
                -3
            }
        }

    }


}
