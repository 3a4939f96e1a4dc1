/*
 * Provides the audio pieces of the graph as singletons. One database provider is shared by the
 * cache and the download manager. The cache lives under the storage folder "audio/cache", and the
 * download manager writes into that same cache, so downloaded audio is read back from it during
 * playback. A separate HTTP client is also published under the name "audio".
 */
package com.velrotor.reader.base.di

import android.app.Application
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.storage.Storage
import dagger.Module
import dagger.Provides
import java.util.concurrent.Executors
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient

const val SECRET_KEY_WORD = "SECRET"

/**
 * The audio player's cache (which also keeps the audio downloaded for offline listening) and its downloads.
 */
@Module
class CoreAudioModule {

    @Provides @Singleton
    fun provideAudioDatabaseProvider(application: Application): DatabaseProvider = ExoDatabaseProvider(application)

    @Provides @Singleton
    fun provideAudioCache(appResources: AppResources, databaseProvider: DatabaseProvider): Cache =
        SimpleCache(Storage.getInstance().getFile("audio/cache"), NoOpCacheEvictor(), databaseProvider)

    /**
     * newBuilder().build() gives a distinct client that starts from the shared client's
     * configuration, so settings added to it do not reach the shared one.
     */
    @Provides @Singleton @Named("audio")
    fun getAudioHttpClient(okHttpClient: OkHttpClient, userPreferences: UserPreferences): OkHttpClient = okHttpClient.newBuilder().build()

    /**
     * DefaultDataSourceFactory reads file, asset and content URIs directly and hands network URIs
     * to the DefaultHttpDataSource factory it wraps.
     */
    @Provides @Singleton
    fun provideDefaultDataSourceFactory(application: Application, @Named("audio") okHttpClient: OkHttpClient) =
        DefaultDataSourceFactory(application, DefaultHttpDataSource.Factory())

    /**
     * The fixed pool of two threads runs the download work, so at most two download tasks execute
     * on it at the same time.
     */
    @Provides @Singleton
    fun provideAudioDownloadManager(application: Application, databaseProvider: DatabaseProvider, cache: Cache,
                                    defaultDataSourceFactory: DefaultDataSourceFactory) =
        DownloadManager(application, databaseProvider, cache, defaultDataSourceFactory, Executors.newFixedThreadPool(2))
}
