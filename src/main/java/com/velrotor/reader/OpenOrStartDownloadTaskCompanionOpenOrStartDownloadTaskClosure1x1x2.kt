package com.velrotor.reader

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class OpenOrStartDownloadTaskCompanionOpenOrStartDownloadTaskClosure1x1x2(
    private val outer: OpenOrStartDownloadTaskCompanionOpenOrStartDownloadTaskClosure1x1
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(outer.outer.baseActivity, R.string.network_error, Toast.LENGTH_SHORT).show()
        outer.outer.baseActivity.setSpinnerState(false)
    }
}
