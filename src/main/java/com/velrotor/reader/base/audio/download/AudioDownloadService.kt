/*
 * Gives ExoPlayer's DownloadService the injected download manager and no scheduler, and runs
 * without a foreground notification; the player helper and the repository are injected alongside.
 */
package com.velrotor.reader.base.audio.download

import android.app.Notification
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import javax.inject.Inject

/**
 * Runs the audio downloads for offline listening in the background (ExoPlayer's download service).
 */
class AudioDownloadService : DownloadService(FOREGROUND_NOTIFICATION_ID_NONE) {

    @Inject
    lateinit var audioDownloadManager: DownloadManager

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    @Inject
    lateinit var audioRepository: AudioRepository

    override fun getDownloadManager(): DownloadManager = audioDownloadManager

    override fun getScheduler(): Scheduler? = null

    /**
     * Because FOREGROUND_NOTIFICATION_ID_NONE is passed to the base class, the service runs
     * without a foreground notification and the base class does not ask for one; a call here still
     * throws.
     */
    override fun getForegroundNotification(downloads: MutableList<Download>): Notification =
        throw UnsupportedOperationException("The audio downloads run without a notification")
}
