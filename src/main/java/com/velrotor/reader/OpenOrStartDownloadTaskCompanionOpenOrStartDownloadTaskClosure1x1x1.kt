package com.velrotor.reader

import kotlinx.coroutines.CoroutineScope

internal class OpenOrStartDownloadTaskCompanionOpenOrStartDownloadTaskClosure1x1x1(
    private val outer: OpenOrStartDownloadTaskCompanionOpenOrStartDownloadTaskClosure1x1
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val closure = outer.outer
        closure.baseActivity.showAutoDownloadSuggestion(
            closure.provisional,
            closure.articleRef,
            closure.reorderArticleToFront,
            closure.startingPage,
            closure.retryAuthIfFailed
        )
    }
}
