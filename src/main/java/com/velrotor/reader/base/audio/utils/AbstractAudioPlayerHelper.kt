/*
 * Declares abstract playback hooks for a concrete player; only skipToNext and stop are public
 * here, and each forwards straight to its protected hook.
 */
package com.velrotor.reader.base.audio.utils

abstract class AbstractAudioPlayerHelper {

    abstract val isPlaying: Boolean

    protected abstract fun onPlay()

    protected abstract fun onPause()

    protected abstract fun onSkipToNext()

    protected abstract fun onStop()

    fun skipToNext() = onSkipToNext()

    fun stop() = onStop()
}
