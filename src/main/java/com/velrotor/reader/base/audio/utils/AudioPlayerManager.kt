package com.velrotor.reader.base.audio.utils

import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.download.AudioDownloadTracker
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.mvvm.core.viewmodel.DialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * What the screens ask of the audio player: play an item or a list, queue and remove episodes. A narrated article
 * plays only when the authentication service lets the user open its issue.
 */
class AudioPlayerManager(
    private val authenticateManager: AuthenticateManager,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val kioskRepository: KioskRepository,
    private val database: VelrotorDatabase,
    private val podcastDaoHelper: PodcastDaoHelper,
    private val audioPreferences: AudioPreferences,
    private val audioDownloadTracker: AudioDownloadTracker
) {

    /**
     * Plays the item, or pauses or resumes it when it is the one playing. With [updateInPlayAllMode], an item of the
     * playlist is played where it stands in it.
     */
    suspend fun playAudioItem(narratedArticle: AudioItem, source: AudioTrackingSource, dialogHelper: DialogHelper,
                              updateInPlayAllMode: Boolean) {
        // The paywall check comes before any player call. When it refuses, nothing plays, pauses
        // or resumes.
        if (!mayPlay(listOf(narratedArticle), dialogHelper)) return
        withContext(Dispatchers.Main) {
            val current = audioPlayerHelper.currentPlayingSong()
            val queue = audioPlayerHelper.getQueue()
            // The current item is checked first. Tapping the item that is playing therefore
            // toggles it, even in play-all mode.
            when {
                // playing, or still loading to play
                current?.mediaId == narratedArticle.mediaId ->
                    if (audioPlayerHelper.player.playWhenReady) audioPlayerHelper.pause() else audioPlayerHelper.resume()
                // Plays the existing queue from the item's position instead of replacing the
                // queue. For example, an item third in a queue of five starts at index 2.
                updateInPlayAllMode && queue.any { it.mediaId == narratedArticle.mediaId } ->
                    audioPlayerHelper.play(queue, queue.indexOfFirst { it.mediaId == narratedArticle.mediaId })
                else -> audioPlayerHelper.play(listOf(narratedArticle))
            }
        }
    }

    suspend fun playAllSongsCoroutine(list: List<NarratedArticle>, source: AudioTrackingSource, dialogHelper: DialogHelper) {
        // An empty list returns before the check, so no authentication call is made for it.
        if (list.isEmpty() || !mayPlay(list, dialogHelper)) return
        withContext(Dispatchers.Main) { audioPlayerHelper.play(list) }
    }

    /** Adds the episode to the playlist and keeps it for offline listening. */
    suspend fun queueAudioItem(episode: PodcastEpisode, source: AudioTrackingSource, dialogHelper: DialogHelper) {
        // The episode joins the playlist on the main thread, and its download starts only after
        // that step returns.
        withContext(Dispatchers.Main) { audioPlayerHelper.addToQueue(episode) }
        audioDownloadTracker.download(episode)
    }

    fun removeAudioItemFromQueue(episode: PodcastEpisode) {
        // Takes the episode out of the playlist and drops its kept copy as well.
        audioPlayerHelper.removeFromQueue(episode)
        audioDownloadTracker.remove(episode)
    }

    /** The paywall for narrated articles: each issue must be open to the user; asked off the main thread. */
    private suspend fun mayPlay(items: List<AudioItem>, dialogHelper: DialogHelper): Boolean {
        try {
            withContext(Dispatchers.IO) {
                // Each (customer, catalog) pair is asked once. Three articles of one issue make
                // one call. Only narrated articles are checked, so a list of episodes alone always
                // passes.
                for ((customer, catalog) in items.filterIsInstance<NarratedArticle>().map { it.customer to it.catalog }.distinct()) {
                    authenticateManager.authenticateWithSavedCredentials(customer, catalog)
                }
            }
        } catch (e: AuthenticationException) {
            // The dialog is shown on the main thread with the service's reason.
            withContext(Dispatchers.Main) { dialogHelper.showAuthenticationRequired(e.message) }
            return false
        } catch (e: Exception) {
            return false // the check could not be made (no network): nothing plays
        }
        return true
    }
}
