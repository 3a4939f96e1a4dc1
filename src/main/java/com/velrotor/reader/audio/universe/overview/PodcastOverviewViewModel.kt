/*
 * Loads one podcast with its episodes sorted newest first into a LiveData, and handles the episode
 * actions: playing an episode, and adding it to or removing it from the player queue. The date
 * pattern above is used by the overview screen and takes the default locale when it is first
 * initialized.
 */
package com.velrotor.reader.audio.universe.overview

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.model.room.relations.PodcastWithEpisodes
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject

/** How the audio screens show an episode's date. */
val formatterPattern = SimpleDateFormat("d. MMM yyyy", Locale.getDefault())

/**
 * One podcast and its episodes, newest first: play one, queue it or take it off the queue.
 */
class PodcastOverviewViewModel @Inject constructor(
    private val appResources: AppResources,
    private val audioPlayerManager: AudioPlayerManager,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val podcastDaoHelper: PodcastDaoHelper,
    private val navigator: Navigator,
    private val audioPreferences: AudioPreferences
) : BaseViewModel<Any>() {

    val podcast = MutableLiveData<PodcastWithEpisodes>()

    fun load(podcastId: String) {
        viewModelScope.launch {
            // Reads all podcasts on the IO dispatcher and picks the one with this id; withContext
            // then returns to the main thread, where the LiveData value may be set.
            val found = withContext(Dispatchers.IO) { podcastDaoHelper.getAllPodcasts().firstOrNull { it.podcast.id == podcastId } }
            // If no podcast matches, nothing is posted and the screen stays empty.
            found?.let { podcast.value = it.copy(episodes = it.episodes.sortedByDescending { episode -> episode.date }) }
        }
    }

    fun isQueued(episode: PodcastEpisode) = audioPlayerHelper.getQueue().any { it.mediaId == episode.mediaId }

    fun onPlayClicked(episode: PodcastEpisode) {
        // The fragment must set dialogHelper before any click, or the !! throws.
        viewModelScope.launch { audioPlayerManager.playAudioItem(episode, AudioTrackingSource.AudioUniverse, dialogHelper!!, true) }
    }

    fun onQueueClicked(episode: PodcastEpisode) {
        // Removal runs directly, while queueing runs in a coroutine and is the only branch that
        // needs dialogHelper.
        if (isQueued(episode)) {
            audioPlayerManager.removeAudioItemFromQueue(episode)
        } else {
            viewModelScope.launch { audioPlayerManager.queueAudioItem(episode, AudioTrackingSource.AudioUniverse, dialogHelper!!) }
        }
    }
}
