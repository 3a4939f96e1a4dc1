/*
 * Fills the res, appPrefs and authenticateManager fields of a DebugSettingsFragment from three
 * providers. create or the constructor captures the providers. Each injectMembers call fetches one
 * fresh value per provider and assigns the fields in a fixed order. The static inject methods each
 * set a single field, so the fragment's fields must be reachable from this package.
 */
package com.velrotor.reader.fragments;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.utils.VolatileResources;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DebugSettingsFragment_MembersInjector implements MembersInjector<DebugSettingsFragment> {
  private final Provider<VolatileResources> resProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  public DebugSettingsFragment_MembersInjector(Provider<VolatileResources> resProvider,
      Provider<AppPrefs> appPrefsProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    this.resProvider = resProvider;
    this.appPrefsProvider = appPrefsProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
  }

  public static MembersInjector<DebugSettingsFragment> create(
      Provider<VolatileResources> resProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    return new DebugSettingsFragment_MembersInjector(resProvider, appPrefsProvider, authenticateManagerProvider);
  }

  @Override
  public void injectMembers(DebugSettingsFragment instance) {
    // Each call reads every provider again, so scoping depends on the provider given: an unscoped
    // provider hands each fragment its own instance.
    injectRes(instance, resProvider.get());
    injectAppPrefs(instance, appPrefsProvider.get());
    injectAuthenticateManager(instance, authenticateManagerProvider.get());
  }

  public static void injectRes(DebugSettingsFragment instance, VolatileResources res) {
    instance.res = res;
  }

  public static void injectAppPrefs(DebugSettingsFragment instance, AppPrefs appPrefs) {
    instance.appPrefs = appPrefs;
  }

  public static void injectAuthenticateManager(DebugSettingsFragment instance,
      AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
