package com.velrotor.reader.base.audio

import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import javax.inject.Inject

/**
 * The model of the small player that floats over the screens.
 */
class FloatingAudioPlayerViewModel @Inject constructor() : BaseViewModel<Any>()
