package com.velrotor.reader

import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.model.content.search.SearchResultSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Coroutine body that moves the archive search work onto the IO dispatcher
internal class OpenOrStartDownloadArchiveSearchTaskCompanionOpenOrStartDownloadArchiveSearchClosure(
    val provisional: ProvisionalKt.ProvisionalItem,
    val activity: ArchiveSearchActivity,
    val articleRef: String,
    val startingPage: Int,
    val searchResultSet: SearchResultSet?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO, OpenOrStartDownloadArchiveSearchTaskCompanionOpenOrStartDownloadArchiveSearchClosure1x1(this))
    }
}
