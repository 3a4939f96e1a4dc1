package com.velrotor.reader

import android.widget.Toast
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.utilities.android.ResourcesUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OpenOrStartDownloadTaskCompanionOpenOrStartDownloadTaskClosure(
    internal val provisional: ProvisionalKt.ProvisionalItem,
    internal val baseActivity: BaseActivity,
    internal val articleRef: String,
    internal val retryAuthIfFailed: Boolean,
    internal val reorderArticleToFront: Boolean,
    internal val startingPage: Int) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) {
            val databaseHelper = DatabaseHelper.getDatabaseHelper()
            val catalog = databaseHelper.getCatalog(provisional.getCustomer(), provisional.getCatalog())
            val authenticateManager = baseActivity.authenticateManager
            // 0: catalog already available, 2: offer auto-download, otherwise the download call's result
            val status =
                if (catalog != null) {
                    if (catalog.isCatalogReady(articleRef)) {
                        0
                    } else {
                        OpenOrStartDownloadTask.resumeDownload(provisional, retryAuthIfFailed, authenticateManager)
                    }
                } else if (baseActivity.shouldShowAutoDownloadSuggestion()) {
                    2
                } else {
                    val downloadSpreadFiles = baseActivity.shouldDownloadSpreadFiles(provisional, articleRef)
                    OpenOrStartDownloadTask.startDownload(provisional, downloadSpreadFiles, retryAuthIfFailed, authenticateManager)
                }

            when (status) {
                -3 -> withContext(Dispatchers.Main, OpenOrStartDownloadTaskCompanionOpenOrStartDownloadTaskClosure1x1x3(this@OpenOrStartDownloadTaskCompanionOpenOrStartDownloadTaskClosure))
                -2 -> withContext(Dispatchers.Main, OpenOrStartDownloadTaskCompanionOpenOrStartDownloadTaskClosure1x1x2(this@OpenOrStartDownloadTaskCompanionOpenOrStartDownloadTaskClosure))
                -1 -> OpenOrStartDownloadTask.handleAuthFail(retryAuthIfFailed, baseActivity, provisional, startingPage, articleRef, reorderArticleToFront)
                0, 1 -> OpenOrStartDownloadTask.openCatalogOrArticle(databaseHelper, provisional, articleRef, baseActivity, reorderArticleToFront, startingPage)
                2 -> withContext(Dispatchers.Main, OpenOrStartDownloadTaskCompanionOpenOrStartDownloadTaskClosure1x1x1(this@OpenOrStartDownloadTaskCompanionOpenOrStartDownloadTaskClosure))
                else -> {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(baseActivity, ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.error_downloading), Toast.LENGTH_SHORT).show()
                        baseActivity.setSpinnerState(false)
                    }
                }
            }
        }
    }
}
