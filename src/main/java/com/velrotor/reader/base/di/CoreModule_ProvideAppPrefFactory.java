/*
 * Hands Dagger the AppPrefs from CoreModule.provideAppPref, which returns AppPrefs.instance().
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.preferences.AppPrefs;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvideAppPrefFactory implements Factory<AppPrefs> {
  private final CoreModule module;

  public CoreModule_ProvideAppPrefFactory(CoreModule module) {
    this.module = module;
  }

  /**
   * Calls the module on every get(); a null result makes checkNotNullFromProvides throw.
   */
  @Override
  public AppPrefs get() {
    return provideAppPref(module);
  }

  /**
   * Only wraps the module; nothing is built yet.
   */
  public static CoreModule_ProvideAppPrefFactory create(CoreModule module) {
    return new CoreModule_ProvideAppPrefFactory(module);
  }

  public static AppPrefs provideAppPref(CoreModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppPref());
  }
}
