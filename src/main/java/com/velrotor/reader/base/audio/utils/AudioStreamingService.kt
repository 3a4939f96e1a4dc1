/*
 * Turns every start command into a foreground notification that carries the current song's title,
 * posted on a low-importance channel. The three injected fields are lateinit, so they hold values
 * only once the component's inject call has run for this service. Binding is not supported because
 * onBind returns null.
 */
package com.velrotor.reader.base.audio.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.navigator.Navigator
import javax.inject.Inject

internal const val AUDIO_NOTIFICATION_CHANNEL = "audio_notification_channel"
/**
 * A fixed id means repeated start commands replace the same notification instead of stacking new
 * ones.
 */
internal const val AUDIO_NOTIFICATION_ID = 1264

/**
 * Keeps the app alive while audio plays, with a notification of what plays.
 */
class AudioStreamingService : Service() {

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var audioRepository: AudioRepository

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NotificationManager::class.java)
        // Notification channels exist only from API 26; recreating a channel with an existing id
        // does not add a second one, so this can run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(AUDIO_NOTIFICATION_CHANNEL, "Audio", NotificationManager.IMPORTANCE_LOW))
        }
        // No code in this class sets the field, so the isInitialized check avoids an
        // UninitializedPropertyAccessException; without the helper or a current song, the title is
        // null.
        val title = if (this::audioPlayerHelper.isInitialized) audioPlayerHelper.currentPlayingSong()?.title else null
        startForeground(AUDIO_NOTIFICATION_ID, NotificationCompat.Builder(this, AUDIO_NOTIFICATION_CHANNEL)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(title)
            .build())
        // If the system kills the process, the service is not recreated until someone starts it
        // again.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
