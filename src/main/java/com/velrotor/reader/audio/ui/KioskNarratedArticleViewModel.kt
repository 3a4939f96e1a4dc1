/*
 * Loads the narrated articles of one catalog on an IO thread and publishes them through LiveData,
 * and hands play-all and single-article taps to the audio player manager inside the view model's
 * coroutine scope. Both playback calls tag the playback with the FrontPage tracking source. They
 * also assert dialogHelper with !!, so it must be set before either tap arrives.
 */
package com.velrotor.reader.audio.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlinx.coroutines.launch

class KioskNarratedArticleViewModel @Inject constructor(
    private val audioRepository: AudioRepository,
    private val audioPlayerManager: AudioPlayerManager
    ) : BaseViewModel<Any>() {

    var streamOfAdapterItems = MutableLiveData<List<NarratedArticle>>()

    fun fetchAudioTracksForCatalog(customer: String, catalog: Int) {
        // The repository stream is subscribed on the IO scheduler, so results arrive off the main
        // thread; postValue is used because it can be called from any thread and delivers the list
        // on the main thread.
        audioRepository.getTeasersWithNarratedArticles(customer, catalog)
            .subscribeOn(Schedulers.io())
            .subscribe { streamOfAdapterItems.postValue(it) }.disposeOnDestroy()
    }

    fun onPlayAllButtonClick(listOfSongs: List<NarratedArticle>) {
        viewModelScope.launch {
            audioPlayerManager.playAllSongsCoroutine(listOfSongs, AudioTrackingSource.FrontPage, dialogHelper!!)
        }
    }

    fun onPlayPauseAudioItemClicked(narratedArticle: NarratedArticle) {
        viewModelScope.launch {
            // The article starts or pauses in play-all mode, so the rest of the list can follow
            // it.
            audioPlayerManager.playAudioItem(
                narratedArticle = narratedArticle,
                source = AudioTrackingSource.FrontPage,
                dialogHelper = dialogHelper!!,
                updateInPlayAllMode = true
            )
        }
    }
}
