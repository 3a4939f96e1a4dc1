/*
 * Opens the audio screens from a plain Context, adding the new-task flag Android needs when an
 * activity starts outside an activity.
 */
package com.velrotor.reader.base.navigator

import android.content.Context
import android.content.Intent
import com.velrotor.reader.audio.universe.AudioUniverseActivity
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity

/**
 * Starts the app's screens from where no activity is at hand.
 */
class Navigator(private val context: Context) {

    fun startAudioUniverse() = start(Intent(context, AudioUniverseActivity::class.java))

    /**
     * The podcast id reaches the overview screen as an intent extra under that screen's own key.
     */
    fun startPodcastOverviewActivity(podcastId: String) =
        start(Intent(context, PodcastOverviewActivity::class.java).putExtra(PodcastOverviewActivity.EXTRA_PODCAST_ID, podcastId))

    private fun start(intent: Intent) = context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
