/*
 * Provides the DefaultDataSourceFactory to Dagger by giving the Application and an OkHttpClient to
 * CoreAudioModule.provideDefaultDataSourceFactory. The download manager factory takes this type as
 * one of its inputs.
 */
package com.velrotor.reader.base.di;

import android.app.Application;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import okhttp3.OkHttpClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreAudioModule_ProvideDefaultDataSourceFactoryFactory implements Factory<DefaultDataSourceFactory> {
  private final CoreAudioModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * The constructor only stores references; no provider is asked until get().
   */
  public CoreAudioModule_ProvideDefaultDataSourceFactoryFactory(CoreAudioModule module, Provider<Application> applicationProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  /**
   * Both providers are asked on every call, Application first, and the module method runs each
   * time; this class caches nothing.
   */
  @Override
  public DefaultDataSourceFactory get() {
    return provideDefaultDataSourceFactory(module, applicationProvider.get(), okHttpClientProvider.get());
  }

  public static CoreAudioModule_ProvideDefaultDataSourceFactoryFactory create(CoreAudioModule module, Provider<Application> applicationProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new CoreAudioModule_ProvideDefaultDataSourceFactoryFactory(module, applicationProvider, okHttpClientProvider);
  }

  /**
   * Lets code call the module without a factory; a null result makes checkNotNullFromProvides
   * throw.
   */
  public static DefaultDataSourceFactory provideDefaultDataSourceFactory(CoreAudioModule instance, Application application, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(instance.provideDefaultDataSourceFactory(application, okHttpClient));
  }
}
