/*
 * Builds the audio OkHttpClient for Dagger by handing a base OkHttpClient and the user preferences
 * to CoreAudioModule.getAudioHttpClient. The providers are only asked at get(), so nothing is
 * requested when the factory is created.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.preferences.UserPreferences;
import okhttp3.OkHttpClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreAudioModule_GetAudioHttpClientFactory implements Factory<OkHttpClient> {
  private final CoreAudioModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  public CoreAudioModule_GetAudioHttpClientFactory(CoreAudioModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<UserPreferences> userPreferencesProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  /**
   * Each call asks both providers again and calls the module method again; this class keeps no
   * instance.
   */
  @Override
  public OkHttpClient get() {
    return getAudioHttpClient(module, okHttpClientProvider.get(), userPreferencesProvider.get());
  }

  public static CoreAudioModule_GetAudioHttpClientFactory create(CoreAudioModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<UserPreferences> userPreferencesProvider) {
    return new CoreAudioModule_GetAudioHttpClientFactory(module, okHttpClientProvider, userPreferencesProvider);
  }

  /**
   * checkNotNullFromProvides throws if the module returns null, so callers never get a null
   * client.
   */
  public static OkHttpClient getAudioHttpClient(CoreAudioModule instance, OkHttpClient okHttpClient, UserPreferences userPreferences) {
    return Preconditions.checkNotNullFromProvides(instance.getAudioHttpClient(okHttpClient, userPreferences));
  }
}
