package com.velrotor.reader

import android.widget.Toast
import com.velrotor.reader.utilities.android.ResourcesUtilities
import kotlinx.coroutines.CoroutineScope

internal class OpenOrStartDownloadTaskCompanionOpenOrStartDownloadTaskClosure1x1x3(
    private val outer: OpenOrStartDownloadTaskCompanionOpenOrStartDownloadTaskClosure1x1
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(
            outer.outer.baseActivity,
            ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.error_downloading),
            Toast.LENGTH_SHORT
        ).show()
        outer.outer.baseActivity.setSpinnerState(false)
    }
}
