/*
 * Loads the podcasts of an audio feed from the repository into a LiveData for the list screen, and
 * turns a tap on a podcast into navigation to its overview by id.
 */
package com.velrotor.reader.audio.universe

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.model.room.relations.PodcastWithEpisodes
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * The podcasts of an audio feed; a tap on one opens its overview.
 */
class AudioUniverseViewModel @Inject constructor(
    private val audioRepository: AudioRepository,
    private val audioPreferences: AudioPreferences,
    private val appResources: AppResources,
    private val navigator: Navigator
) : BaseViewModel<Any>() {

    val podcasts = MutableLiveData<List<PodcastWithEpisodes>>()

    fun load(directory: String, fileName: String) {
        // Collects the repository's flow in viewModelScope, so collection stops when the view
        // model is cleared, and each emission replaces the list. An error is logged and ends the
        // flow, and the last posted list stays in place.
        viewModelScope.launch {
            audioRepository.getPodcasts(directory, fileName)
                .catch { Logging.error(this, "Podcasts not loaded", it) }
                .collect { podcasts.value = it }
        }
    }

    fun onPodcastClicked(podcast: PodcastWithEpisodes) = navigator.startPodcastOverviewActivity(podcast.podcast.id)
}
