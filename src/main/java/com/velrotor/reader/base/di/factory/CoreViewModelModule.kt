/*
 * Registers the two audio view models in the multibound ViewModel map, each keyed by its own
 * class. This lets ViewModelFactory create them through their @Inject constructors.
 */
package com.velrotor.reader.base.di.factory

import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class CoreViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(FloatingAudioPlayerViewModel::class)
    internal abstract fun bindFloatingAudioPlayerViewModel(
        floatingAudioPlayerViewModel: FloatingAudioPlayerViewModel
    ): BaseViewModel<*>

    @Binds
    @IntoMap
    @ViewModelKey(AudioPlayerUIViewModel::class)
    internal abstract fun bindAudioPlayerUIViewModel(
        audioPlayerUIViewModel: AudioPlayerUIViewModel
    ): BaseViewModel<*>
}
