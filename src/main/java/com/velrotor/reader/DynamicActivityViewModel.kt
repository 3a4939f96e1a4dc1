package com.velrotor.reader

import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import javax.inject.Inject

/**
 * The model of [DynamicActivity]: the audio player it plays through.
 */
class DynamicActivityViewModel @Inject constructor(
    private val audioPlayerManager: AudioPlayerManager,
    private val audioPlayerHelper: AudioPlayerHelper
) : BaseViewModel<Any>()
