/*
 * Supplies the shared Retrofit.Builder to Dagger. It stores the module and four providers: the
 * OkHttp client, app resources, Moshi builder and preferences. get() reads every one of them and
 * hands the values, in that order, to the static provideRetrofitBase, which calls the module. The
 * API factories then give the returned builder a base URL and build it.
 */
package com.velrotor.reader.base.di;

import com.squareup.moshi.Moshi;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.preferences.AppPrefs;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreNetworkModule_ProvideRetrofitBaseFactory implements Factory<Retrofit.Builder> {
  private final CoreNetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<Moshi.Builder> moshiBuilderProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  public CoreNetworkModule_ProvideRetrofitBaseFactory(CoreNetworkModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<AppResources> appResourcesProvider, Provider<Moshi.Builder> moshiBuilderProvider, Provider<AppPrefs> appPrefsProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.moshiBuilderProvider = moshiBuilderProvider;
    this.appPrefsProvider = appPrefsProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // All four providers are read on every call. This class keeps no built instance, so the
    // singleton scope is applied by the component around it.
    return provideRetrofitBase(module, okHttpClientProvider.get(), appResourcesProvider.get(), moshiBuilderProvider.get(), appPrefsProvider.get());
  }

  public static CoreNetworkModule_ProvideRetrofitBaseFactory create(CoreNetworkModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<AppResources> appResourcesProvider, Provider<Moshi.Builder> moshiBuilderProvider, Provider<AppPrefs> appPrefsProvider) {
    return new CoreNetworkModule_ProvideRetrofitBaseFactory(module, okHttpClientProvider, appResourcesProvider, moshiBuilderProvider, appPrefsProvider);
  }

  public static Retrofit.Builder provideRetrofitBase(CoreNetworkModule instance, OkHttpClient okHttpClient, AppResources appResources, Moshi.Builder moshiBuilder, AppPrefs appPrefs) {
    // A null from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofitBase(okHttpClient, appResources, moshiBuilder, appPrefs));
  }
}
