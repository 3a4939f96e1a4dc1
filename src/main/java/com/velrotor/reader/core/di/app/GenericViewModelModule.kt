/*
 * Contributes ViewModel bindings to GenericComponent's multibound map. Each @Binds @IntoMap method
 * adds one entry, keyed by the class named in @ViewModelKey. The entry's value creates the
 * concrete ViewModel, typed as BaseViewModel<*>.
 */
package com.velrotor.reader.core.di.app

import com.velrotor.reader.DynamicActivityViewModel
import com.velrotor.reader.audio.ui.KioskNarratedArticleViewModel
import com.velrotor.reader.base.di.factory.CoreViewModelModule
import com.velrotor.reader.base.di.factory.ViewModelKey
import com.velrotor.reader.login.StandardLoginFragmentViewModel
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel
import com.velrotor.reader.ui.tracking.consent.ConsentSharedViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class GenericViewModelModule : CoreViewModelModule() {

    /**
     * Each key may appear only once in the map, so Dagger fails compilation if another module
     * binds the same class. The parameter type must itself be constructible by the graph.
     */
    @Binds
    @IntoMap
    @ViewModelKey(StandardLoginFragmentViewModel::class)
    internal abstract fun bindStandardLoginFragmentViewModel(
        standardLoginFragmentViewModel: StandardLoginFragmentViewModel
    ): BaseViewModel<*>

    @Binds
    @IntoMap
    @ViewModelKey(ConsentSharedViewModel::class)
    internal abstract fun bindConsentSharedViewModel(
        consentSharedViewModel: ConsentSharedViewModel
    ): BaseViewModel<*>

    @Binds
    @IntoMap
    @ViewModelKey(DynamicActivityViewModel::class)
    internal abstract fun bindDynamicActivityViewModel(
        dynamicActivityViewModel: DynamicActivityViewModel
    ): BaseViewModel<*>

    @Binds
    @IntoMap
    @ViewModelKey(PodcastModuleViewModel::class)
    internal abstract fun bindPodcastModuleViewModel(
            podcastModuleViewModel: PodcastModuleViewModel
    ): BaseViewModel<*>

    @Binds
    @IntoMap
    @ViewModelKey(KioskNarratedArticleViewModel::class)
    internal abstract fun bindKioskAudioViewModel(
        kioskNarratedArticleViewModel: KioskNarratedArticleViewModel
    ): BaseViewModel<*>

}
