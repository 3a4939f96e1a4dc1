package com.velrotor.reader.base.audio.player

import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel
import com.velrotor.reader.base.navigator.Navigator

/**
 * The model of the full player: what the floating one shows, and a seek.
 */
class AudioPlayerUIViewModel(
    private val repository: AudioRepository,
    private val helper: AudioPlayerHelper,
    private val navigator: Navigator
) : FloatingAudioPlayerViewModel() {

    /**
     * Starts following the helper as soon as the model is built, before any screen reads it.
     */
    init {
        follow(helper)
    }

    /**
     * Pauses or resumes through the same helper that the model follows.
     */
    fun playPause() = playPause(helper)

    /** Goes to that point of the item, in thousandths of it. */
    fun seekTo(thousandths: Int) = helper.player.seekTo(helper.player.duration * thousandths / 1000)
}
