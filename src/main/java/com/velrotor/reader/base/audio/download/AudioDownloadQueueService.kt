/*
 * An unbound Service that holds the app database and the audio repository in two injected lateinit
 * fields; onBind returns null, so no client can bind to it.
 */
package com.velrotor.reader.base.audio.download

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.database.VelrotorDatabase
import javax.inject.Inject

/**
 * The queue of podcast downloads, kept with the app's database.
 */
class AudioDownloadQueueService @Inject constructor() : Service() {

    @Inject
    lateinit var velrotorDatabase: VelrotorDatabase

    @Inject
    lateinit var audioRepository: AudioRepository

    override fun onBind(intent: Intent?): IBinder? = null
}
