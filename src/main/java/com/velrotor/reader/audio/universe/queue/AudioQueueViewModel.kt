/*
 * Backs the queue screen. load copies the player's current playlist into queue. The two click
 * handlers either start an item through the player manager or take it out of the queue; removing
 * an item then reloads the list, so what is shown matches the player.
 */
package com.velrotor.reader.audio.universe.queue

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * The queue: the items the player plays one after the other; play one, or take it off.
 */
class AudioQueueViewModel @Inject constructor(
    private val appResources: AppResources,
    private val audioPreferences: AudioPreferences,
    private val audioRepository: AudioRepository,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val audioPlayerManager: AudioPlayerManager
) : BaseViewModel<Any>() {

    /**
     * Holds a snapshot that changes only when load runs, not when the player moves on by itself.
     */
    val queue = MutableLiveData<List<AudioItem>>()

    fun load() {
        queue.value = audioPlayerHelper.getQueue()
    }

    fun onPlayClicked(item: AudioItem) {
        // Runs in the view model's scope, so it is cancelled when the model is cleared;
        // dialogHelper must be set by then, or the !! throws.
        viewModelScope.launch { audioPlayerManager.playAudioItem(item, AudioTrackingSource.AudioUniverse, dialogHelper!!, true) }
    }

    fun onRemoveClicked(item: AudioItem) {
        // Podcast episodes are removed through the manager, and other items straight from the
        // helper's playlist, which matches by media id.
        if (item is PodcastEpisode) audioPlayerManager.removeAudioItemFromQueue(item) else audioPlayerHelper.removeFromQueue(item)
        load()
    }
}
