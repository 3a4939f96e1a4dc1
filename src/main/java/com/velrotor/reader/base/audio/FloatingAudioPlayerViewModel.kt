package com.velrotor.reader.base.audio

import androidx.lifecycle.MutableLiveData
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The model of the small player that floats over the screens: the item heard, whether it plays, how far it is.
 */
open class FloatingAudioPlayerViewModel @Inject constructor() : BaseViewModel<Any>() {

    /** The item playing or paused; null when there is none. */
    val item = MutableLiveData<AudioItem?>()
    /** Playing, or loading to play. */
    val playing = MutableLiveData<Boolean>()
    /** How far the item is heard, in thousandths. */
    val progress = MutableLiveData<Int>()
    private var following = false

    /** Follows the player: each change of its state, and its position twice a second. */
    fun follow(helper: AudioPlayerHelper) {
        // Follows only once per view model. Later calls, even with another helper, do nothing.
        if (following) return
        following = true
        // The 500 ms tick moves the progress between state changes.
        Observable.merge(helper.getStateStream().map { Unit }, Observable.interval(500, TimeUnit.MILLISECONDS).map { Unit })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                item.value = helper.currentPlayingSong()
                // playWhenReady, so an item still loading counts as playing.
                playing.value = helper.player.playWhenReady
                val duration = helper.player.duration
                // 30000 ms heard of 120000 ms gives 250. An unknown or zero duration gives 0.
                progress.value = if (duration > 0) (helper.player.currentPosition * 1000 / duration).toInt() else 0
            }.disposeOnDestroy()
    }

    /**
     * Toggles on playWhenReady, matching what playing shows.
     */
    fun playPause(helper: AudioPlayerHelper) = if (helper.player.playWhenReady) helper.pause() else helper.resume()
}
