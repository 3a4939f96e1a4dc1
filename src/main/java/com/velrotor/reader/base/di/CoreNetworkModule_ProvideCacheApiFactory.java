/*
 * Gives Dagger the CacheApi: on each call, get() fetches a Retrofit.Builder and AppResources from
 * their providers and hands them, with the stored module, to the static provideCacheApi.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.network.api.CacheApi;
import retrofit2.Retrofit;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreNetworkModule_ProvideCacheApiFactory implements Factory<CacheApi> {
  private final CoreNetworkModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<AppResources> appResourcesProvider;

  public CoreNetworkModule_ProvideCacheApiFactory(CoreNetworkModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<AppResources> appResourcesProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public CacheApi get() {
    return provideCacheApi(module, retrofitBuilderProvider.get(), appResourcesProvider.get());
  }

  /**
   * The component uses this static entry in place of the constructor; it stores the providers and
   * does not call them.
   */
  public static CoreNetworkModule_ProvideCacheApiFactory create(CoreNetworkModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<AppResources> appResourcesProvider) {
    return new CoreNetworkModule_ProvideCacheApiFactory(module, retrofitBuilderProvider, appResourcesProvider);
  }

  public static CacheApi provideCacheApi(CoreNetworkModule instance, Retrofit.Builder retrofitBuilder, AppResources appResources) {
    // The module builds the API from the builder and the cache URL resource.
    // checkNotNullFromProvides then throws a NullPointerException instead of letting null reach an
    // injection site.
    return Preconditions.checkNotNullFromProvides(instance.provideCacheApi(retrofitBuilder, appResources));
  }
}
