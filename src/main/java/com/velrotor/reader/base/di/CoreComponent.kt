/*
 * Root Dagger component of the core module. It joins five modules into one singleton graph whose
 * only outside input is the Application. Objects passed to the inject methods get their @Inject
 * fields filled, and this must happen before those fields are read. Other code pulls shared
 * objects, such as preferences, APIs, the database helper and the audio helpers, through the
 * accessor methods.
 */
package com.velrotor.reader.base.di

import android.app.Application

import androidx.lifecycle.ViewModelProvider

import com.google.android.exoplayer2.upstream.cache.Cache
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService
import com.velrotor.reader.base.audio.download.AudioDownloadService
import com.velrotor.reader.base.audio.download.AudioDownloadTracker
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.audio.utils.AudioStreamingService
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.di.factory.CoreViewModelModule
import com.velrotor.reader.base.di.factory.ViewModelFactoryModule
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.AutoDownloadReceiver
import com.velrotor.reader.base.network.DownloadJobService
import com.velrotor.reader.base.network.DownloadService
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.VolatileResources

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

import retrofit2.Retrofit

@Singleton
@Component(
    modules = [
        CoreModule::class,
        CoreNetworkModule::class,
        CoreAudioModule::class,
        CoreViewModelModule::class,
        ViewModelFactoryModule::class
    ]
)
interface CoreComponent {

    /**
     * Returns ViewModelFactory, bound in ViewModelFactoryModule, which builds view models from the
     * map filled by CoreViewModelModule.
     */
    fun viewModelFactory(): ViewModelProvider.Factory

    fun inject(audioPlayerUIBottomSheet: AudioPlayerUIBottomSheet)

    fun inject(downloadJobService: DownloadJobService)

    fun inject(downloadService: DownloadService)

    fun inject(audioDownloadService: AudioDownloadService)

    fun inject(autoDownloadReceiver: AutoDownloadReceiver)

    /**
     * AudioStreamingService checks isInitialized on its helper, so starting it before this call
     * still works but shows an untitled notification.
     */
    fun inject(audioStreamingService: AudioStreamingService)

    fun inject(audioDownloadQueueService: AudioDownloadQueueService)

    fun inject(application: Application)

    fun application(): Application

    fun authManager(): AuthenticateManager

    fun navigator(): Navigator

    fun volatileResources(): VolatileResources

    fun appPrefs(): AppPrefs

    fun audioPrefs(): AudioPreferences

    fun userPrefs(): UserPreferences

    fun databaseHelper(): DatabaseHelper

    fun appResources(): AppResources

    fun podcastDaoHelper(): PodcastDaoHelper

    fun retrofitBuilder(): Retrofit.Builder

    /**
     * This is the same SimpleCache instance that the audio download manager writes into.
     */
    fun cache(): Cache

    fun contentApi(): ContentApi

    fun cacheApi(): CacheApi

    fun audioRepository(): AudioRepository

    fun audioPlayerManager(): AudioPlayerManager

    fun audioDownloadTracker(): AudioDownloadTracker

    fun audioPlayerHelper(): AudioPlayerHelper

    /**
     * application(...) must be called before build(); Dagger's generated build() throws
     * IllegalStateException when that instance is missing. The bound Application is then available
     * to every module, for example to ExoDatabaseProvider.
     */
    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: Application): Builder
        fun build(): CoreComponent
    }
}
