/*
 * Gives Dagger the UserPreferences that CoreModule.provideUserPreferences creates with no
 * arguments. The audio HTTP client factory takes this type as an input.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.preferences.UserPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvideUserPreferencesFactory implements Factory<UserPreferences> {
  private final CoreModule module;

  public CoreModule_ProvideUserPreferencesFactory(CoreModule module) {
    this.module = module;
  }

  /**
   * Calls the module on every call, so this class keeps no shared instance; a null result throws.
   */
  @Override
  public UserPreferences get() {
    return provideUserPreferences(module);
  }

  public static CoreModule_ProvideUserPreferencesFactory create(CoreModule module) {
    return new CoreModule_ProvideUserPreferencesFactory(module);
  }

  public static UserPreferences provideUserPreferences(CoreModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideUserPreferences());
  }
}
