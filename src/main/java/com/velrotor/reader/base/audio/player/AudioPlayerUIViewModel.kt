package com.velrotor.reader.base.audio.player

import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

/**
 * The model of the full player.
 */
class AudioPlayerUIViewModel(
    private val repository: AudioRepository,
    private val helper: AudioPlayerHelper,
    private val navigator: Navigator
) : BaseViewModel<Any>()
