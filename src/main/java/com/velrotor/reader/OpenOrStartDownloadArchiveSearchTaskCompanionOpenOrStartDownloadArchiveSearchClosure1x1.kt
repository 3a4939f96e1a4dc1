package com.velrotor.reader

import android.content.Intent

import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.ui.LoginBuyActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OpenOrStartDownloadArchiveSearchTaskCompanionOpenOrStartDownloadArchiveSearchClosure1x1(
    private val closure: OpenOrStartDownloadArchiveSearchTaskCompanionOpenOrStartDownloadArchiveSearchClosure
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val item = closure.provisional
        val activity = closure.activity
        val databaseHelper = DatabaseHelper.getDatabaseHelper()
        val existingCatalog = databaseHelper.getCatalog(item.customer, item.catalog)
        val authenticateManager = activity.authenticateManager
        val status = existingCatalog?.let {
            if (!existingCatalog.isCatalogReady(closure.articleRef)) {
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
                intent.putExtra("loginbuy.provisional_key", item)
                intent.putExtra(
                    "com.velrotor.reader.action.PAGE_TO_OPEN_ON_START",
                    closure.startingPage
                )
                intent.putExtra("com.velrotor.reader.search_result_set", closure.searchResultSet)
                intent.putExtra("refid", closure.articleRef)
                activity.startActivityForResult(intent, 9001)
                withContext(Dispatchers.Main) {
                    closure.activity.setSpinnerState(false)
                }
            }
            0, 1 -> { // there is a corresponding DB entry or download has been initiated successfully
                OpenOrStartDownloadArchiveSearchTask.openCatalog(
                    databaseHelper,
                    item,
                    closure.articleRef,
                    activity,
                    closure.startingPage,
                    closure.searchResultSet
                )
            }
        }
    }
}
