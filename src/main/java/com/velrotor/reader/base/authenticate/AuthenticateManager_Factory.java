/*
 * Produces AuthenticateManager instances for Dagger. The factory stores five providers:
 * authentication API, kiosk repository, navigator, user preferences and app resources. On each get
 * it resolves them in constructor order and passes them to newInstance, which does the actual
 * construction.
 */
package com.velrotor.reader.base.authenticate;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthenticateManager_Factory implements Factory<AuthenticateManager> {
  private final Provider<AuthenticateApi> authenticateApiProvider;

  private final Provider<KioskRepository> kioskRepositoryProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<AppResources> appResourcesProvider;

  public AuthenticateManager_Factory(Provider<AuthenticateApi> authenticateApiProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<AppResources> appResourcesProvider) {
    this.authenticateApiProvider = authenticateApiProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.navigatorProvider = navigatorProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public AuthenticateManager get() {
    // Every provider is asked again on each call. A provider that is not scoped therefore yields a
    // fresh dependency for every manager built.
    return newInstance(authenticateApiProvider.get(), kioskRepositoryProvider.get(), navigatorProvider.get(), userPreferencesProvider.get(), appResourcesProvider.get());
  }

  /**
   * Only wraps the providers in a new factory and resolves none of them.
   */
  public static AuthenticateManager_Factory create(
      Provider<AuthenticateApi> authenticateApiProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<AppResources> appResourcesProvider) {
    return new AuthenticateManager_Factory(authenticateApiProvider, kioskRepositoryProvider, navigatorProvider, userPreferencesProvider, appResourcesProvider);
  }

  /**
   * Passes its arguments straight to the constructor without checks, so nulls are forwarded as
   * given.
   */
  public static AuthenticateManager newInstance(AuthenticateApi authenticateApi,
      KioskRepository kioskRepository, Navigator navigator, UserPreferences userPreferences,
      AppResources appResources) {
    return new AuthenticateManager(authenticateApi, kioskRepository, navigator, userPreferences, appResources);
  }
}
