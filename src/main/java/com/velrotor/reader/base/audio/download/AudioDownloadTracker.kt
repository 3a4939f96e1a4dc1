package com.velrotor.reader.base.audio.download

import android.net.Uri
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.velrotor.reader.base.model.room.AudioItem

/**
 * The audio kept for offline listening: ExoPlayer's download manager fetches it into the audio cache.
 */
class AudioDownloadTracker(private val downloadManager: DownloadManager) {

    fun download(item: AudioItem) {
        // The download's id is the mediaId, so the same item again updates its download rather
        // than adding a second.
        downloadManager.addDownload(DownloadRequest.Builder(item.mediaId, Uri.parse(item.audioUrl)).build())
        // Resumes downloads in case they were paused, else the new one would wait.
        downloadManager.resumeDownloads()
    }

    fun remove(item: AudioItem) {
        // Found by mediaId, the id it was added under.
        downloadManager.removeDownload(item.mediaId)
    }

    /** @return whether the item's audio is completely kept */
    fun isDownloaded(item: AudioItem): Boolean = downloadManager.downloadIndex.getDownload(item.mediaId)?.state == Download.STATE_COMPLETED
}
