/*
 * Gives Dagger the AudioPreferences that CoreModule.provideAudioPreferences builds around the
 * Application.
 */
package com.velrotor.reader.base.di;

import android.app.Application;
import com.velrotor.reader.base.preferences.AudioPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreModule_ProvideAudioPreferencesFactory implements Factory<AudioPreferences> {
  private final CoreModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Stores the module and provider only; the Application is not asked for here.
   */
  public CoreModule_ProvideAudioPreferencesFactory(CoreModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  /**
   * Resolves the Application provider and calls the module on every call; this class keeps no
   * instance.
   */
  @Override
  public AudioPreferences get() {
    return provideAudioPreferences(module, applicationProvider.get());
  }

  public static CoreModule_ProvideAudioPreferencesFactory create(CoreModule module, Provider<Application> applicationProvider) {
    return new CoreModule_ProvideAudioPreferencesFactory(module, applicationProvider);
  }

  /**
   * Throws through checkNotNullFromProvides if the module returns null.
   */
  public static AudioPreferences provideAudioPreferences(CoreModule instance, Application application) {
    return Preconditions.checkNotNullFromProvides(instance.provideAudioPreferences(application));
  }
}
