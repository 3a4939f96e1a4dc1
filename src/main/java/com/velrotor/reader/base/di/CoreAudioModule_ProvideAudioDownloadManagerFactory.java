/*
 * Builds ExoPlayer's DownloadManager for Dagger by passing four inputs to
 * CoreAudioModule.provideAudioDownloadManager: the Application, a DatabaseProvider, a Cache and a
 * DefaultDataSourceFactory. The last three are the types the other CoreAudioModule factories in
 * this package produce, so this factory sits on top of those inputs. It only holds providers, and
 * each input is obtained when get() runs.
 */
package com.velrotor.reader.base.di;

import android.app.Application;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreAudioModule_ProvideAudioDownloadManagerFactory implements Factory<DownloadManager> {
  private final CoreAudioModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<DatabaseProvider> databaseProviderProvider;

  /**
   * The Cache is requested only in get(), never when the factory is built.
   */
  private final Provider<Cache> cacheProvider;

  private final Provider<DefaultDataSourceFactory> defaultDataSourceFactoryProvider;

  public CoreAudioModule_ProvideAudioDownloadManagerFactory(CoreAudioModule module, Provider<Application> applicationProvider, Provider<DatabaseProvider> databaseProviderProvider, Provider<Cache> cacheProvider, Provider<DefaultDataSourceFactory> defaultDataSourceFactoryProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.databaseProviderProvider = databaseProviderProvider;
    this.cacheProvider = cacheProvider;
    this.defaultDataSourceFactoryProvider = defaultDataSourceFactoryProvider;
  }

  /**
   * Each call resolves the four providers in argument order, Application first, and calls the
   * module again; no DownloadManager is kept here.
   */
  @Override
  public DownloadManager get() {
    return provideAudioDownloadManager(module, applicationProvider.get(), databaseProviderProvider.get(), cacheProvider.get(), defaultDataSourceFactoryProvider.get());
  }

  public static CoreAudioModule_ProvideAudioDownloadManagerFactory create(CoreAudioModule module, Provider<Application> applicationProvider, Provider<DatabaseProvider> databaseProviderProvider, Provider<Cache> cacheProvider, Provider<DefaultDataSourceFactory> defaultDataSourceFactoryProvider) {
    return new CoreAudioModule_ProvideAudioDownloadManagerFactory(module, applicationProvider, databaseProviderProvider, cacheProvider, defaultDataSourceFactoryProvider);
  }

  /**
   * checkNotNullFromProvides throws if the module returns null, so get() never returns null.
   */
  public static DownloadManager provideAudioDownloadManager(CoreAudioModule instance, Application application, DatabaseProvider databaseProvider, Cache cache, DefaultDataSourceFactory defaultDataSourceFactory) {
    return Preconditions.checkNotNullFromProvides(instance.provideAudioDownloadManager(application, databaseProvider, cache, defaultDataSourceFactory));
  }
}
