/*
 * Supplies the audio Cache to Dagger by passing AppResources and an ExoPlayer DatabaseProvider to
 * CoreAudioModule.provideAudioCache. The constructor and create only store the module and
 * providers; the work happens in get().
 */
package com.velrotor.reader.base.di;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.velrotor.reader.base.AppResources;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreAudioModule_ProvideAudioCacheFactory implements Factory<Cache> {
  private final CoreAudioModule module;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<DatabaseProvider> databaseProviderProvider;

  public CoreAudioModule_ProvideAudioCacheFactory(CoreAudioModule module, Provider<AppResources> appResourcesProvider, Provider<DatabaseProvider> databaseProviderProvider) {
    this.module = module;
    this.appResourcesProvider = appResourcesProvider;
    this.databaseProviderProvider = databaseProviderProvider;
  }

  /**
   * Both providers are resolved on every call, AppResources first, since Java evaluates arguments
   * left to right; no Cache is kept here.
   */
  @Override
  public Cache get() {
    return provideAudioCache(module, appResourcesProvider.get(), databaseProviderProvider.get());
  }

  public static CoreAudioModule_ProvideAudioCacheFactory create(CoreAudioModule module, Provider<AppResources> appResourcesProvider, Provider<DatabaseProvider> databaseProviderProvider) {
    return new CoreAudioModule_ProvideAudioCacheFactory(module, appResourcesProvider, databaseProviderProvider);
  }

  /**
   * Can also be called without a factory; a null from the module makes checkNotNullFromProvides
   * throw.
   */
  public static Cache provideAudioCache(CoreAudioModule instance, AppResources appResources, DatabaseProvider databaseProvider) {
    return Preconditions.checkNotNullFromProvides(instance.provideAudioCache(appResources, databaseProvider));
  }
}
