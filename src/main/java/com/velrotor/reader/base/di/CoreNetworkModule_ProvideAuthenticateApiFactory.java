/*
 * Produces AuthenticateApi for Dagger. get() pulls the shared Retrofit.Builder and AppResources
 * from their providers and passes them to the static provideAuthenticateApi. That method calls the
 * module and turns a null result into a NullPointerException. The static create() and the
 * constructor only store the module and the two providers. Nothing is cached here, so any single
 * instance is kept by whatever wraps the factory.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.authenticate.AuthenticateApi;
import retrofit2.Retrofit;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreNetworkModule_ProvideAuthenticateApiFactory implements Factory<AuthenticateApi> {
  private final CoreNetworkModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<AppResources> appResourcesProvider;

  public CoreNetworkModule_ProvideAuthenticateApiFactory(CoreNetworkModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<AppResources> appResourcesProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public AuthenticateApi get() {
    // Both providers are read again on every call.
    return provideAuthenticateApi(module, retrofitBuilderProvider.get(), appResourcesProvider.get());
  }

  public static CoreNetworkModule_ProvideAuthenticateApiFactory create(CoreNetworkModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<AppResources> appResourcesProvider) {
    return new CoreNetworkModule_ProvideAuthenticateApiFactory(module, retrofitBuilderProvider, appResourcesProvider);
  }

  public static AuthenticateApi provideAuthenticateApi(CoreNetworkModule instance, Retrofit.Builder retrofitBuilder, AppResources appResources) {
    return Preconditions.checkNotNullFromProvides(instance.provideAuthenticateApi(retrofitBuilder, appResources));
  }
}
