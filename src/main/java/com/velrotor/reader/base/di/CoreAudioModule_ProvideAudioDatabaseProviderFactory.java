/*
 * Gives Dagger the ExoPlayer DatabaseProvider that CoreAudioModule.provideAudioDatabaseProvider
 * builds from the Application. This is the same type the cache and download manager factories take
 * as an input.
 */
package com.velrotor.reader.base.di;

import android.app.Application;
import com.google.android.exoplayer2.database.DatabaseProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreAudioModule_ProvideAudioDatabaseProviderFactory implements Factory<DatabaseProvider> {
  private final CoreAudioModule module;

  private final Provider<Application> applicationProvider;

  public CoreAudioModule_ProvideAudioDatabaseProviderFactory(CoreAudioModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  /**
   * The Application provider is resolved on every call and the module method runs again; nothing
   * is cached in this class.
   */
  @Override
  public DatabaseProvider get() {
    return provideAudioDatabaseProvider(module, applicationProvider.get());
  }

  public static CoreAudioModule_ProvideAudioDatabaseProviderFactory create(CoreAudioModule module, Provider<Application> applicationProvider) {
    return new CoreAudioModule_ProvideAudioDatabaseProviderFactory(module, applicationProvider);
  }

  /**
   * Throws when the module returns null.
   */
  public static DatabaseProvider provideAudioDatabaseProvider(CoreAudioModule instance, Application application) {
    return Preconditions.checkNotNullFromProvides(instance.provideAudioDatabaseProvider(application));
  }
}
