/*
 * Turns the module's provideContentApi into a Dagger Factory for ContentApi. The constructor and
 * create() keep only the module and two providers. Each get() reads both providers and calls the
 * static provideContentApi, which can also be used without a factory instance.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.network.api.ContentApi;
import retrofit2.Retrofit;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreNetworkModule_ProvideContentApiFactory implements Factory<ContentApi> {
  private final CoreNetworkModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<AppResources> appResourcesProvider;

  public CoreNetworkModule_ProvideContentApiFactory(CoreNetworkModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<AppResources> appResourcesProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public ContentApi get() {
    return provideContentApi(module, retrofitBuilderProvider.get(), appResourcesProvider.get());
  }

  public static CoreNetworkModule_ProvideContentApiFactory create(CoreNetworkModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<AppResources> appResourcesProvider) {
    return new CoreNetworkModule_ProvideContentApiFactory(module, retrofitBuilderProvider, appResourcesProvider);
  }

  public static ContentApi provideContentApi(CoreNetworkModule instance, Retrofit.Builder retrofitBuilder, AppResources appResources) {
    // Guards the provided result: a null from the module throws a NullPointerException here. The
    // module sets the base URL on the shared builder just before building, so calling this changes
    // that builder's URL as well.
    return Preconditions.checkNotNullFromProvides(instance.provideContentApi(retrofitBuilder, appResources));
  }
}
