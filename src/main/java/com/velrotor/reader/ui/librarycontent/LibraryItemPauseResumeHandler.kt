/*
 * Toggles one library item's download from its list row. On an IO coroutine it pauses a running
 * download, resumes a stored unfinished one, or signs in with saved credentials and starts a new
 * one. The result then moves to the main thread. There, success flips the row's downloading flag
 * and redraws its button, and failure shows a toast. The holder's mIsDownloading flag is read on
 * the IO thread and written on the main thread.
 */
package com.velrotor.reader.ui.librarycontent

import android.widget.Toast
import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.utilities.android.ResourcesUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LibraryItemPauseResumeHandler {
    companion object {
        /**
         * Returns at once; the work runs in GlobalScope, so it is not tied to any screen's
         * lifecycle.
         */
        fun toggleDownload(holder : LibraryViewHolder, catalog : Catalog, authenticateManager: AuthenticateManager) {
            GlobalScope.launch(Dispatchers.IO) {
                var success: Boolean
                var errorMessage: String? = null
                val downloadManager = DownloadManager()
                // Pausing is counted as success without checking any result from pauseDownload.
                if (holder.mIsDownloading) {
                    downloadManager.pauseDownload(catalog)
                    success = true
                } else {
                    // A stored record that has not finished is resumed, while a missing or
                    // finished record falls through to a fresh download.
                    val downloadInfo = downloadManager.getDownloadInfo(catalog.customer, catalog.catalog)
                    // 200 marks a finished download; anything else can be resumed
                    if (downloadInfo != null && downloadInfo.mStatus != DownloadInfo.STATUS_SUCCESS) {
                        downloadManager.resumeDownload(catalog)
                        success = true
                    } else {
                        try {
                            // Authentication runs first; if it throws, startDownload is skipped
                            // and the catch reports failure.
                            authenticateManager.authenticateWithSavedCredentials(catalog.customer, catalog.catalog)
                            success = downloadManager.startDownload(catalog, false, true)
                        } catch (e: Exception) {
                            // Only an authentication error keeps its message for the toast; other
                            // exceptions leave it null so the generic string is used.
                            if (e is AuthenticationException) {
                                errorMessage = e.message
                            }
                            Logging.debug(this, e.message ?: "")
                            success = false
                        }
                    }
                }
                withContext(Dispatchers.Main) {
                    when (success) {
                        true -> {
                            // For example, a paused row that resumed successfully becomes
                            // downloading, and its button is rebuilt from that new state.
                            holder.mIsDownloading = !holder.mIsDownloading
                            holder.setupDownloadButton()
                        }
                        else -> {
                            // Must be done on UI thread.
                            val message = if (errorMessage.isNullOrBlank()) {
                                ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.error_downloading)
                            } else {
                                errorMessage
                            }
                            Toast.makeText(holder.mToggleDownloadButton.context, message, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }
}
