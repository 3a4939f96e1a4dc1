/*
 * Dagger members injector that fills AutoDownloadReceiver's two @Inject fields. injectMembers
 * takes one instance from each provider and assigns it through the static setters. These setters
 * write the fields directly from another class in the same package, so the fields must not be
 * private.
 */
package com.velrotor.reader.base.network;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.network.repository.KioskRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AutoDownloadReceiver_MembersInjector implements MembersInjector<AutoDownloadReceiver> {
  private final Provider<KioskRepository> kioskRepositoryProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  public AutoDownloadReceiver_MembersInjector(Provider<KioskRepository> kioskRepositoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
  }

  @Override
  public void injectMembers(AutoDownloadReceiver instance) {
    // The repository is set before the auth manager, and neither setter checks for null;
    // AutoDownloadReceiver.onReceive relies on both fields being set before it builds its chain.
    injectKioskRepository(instance, kioskRepositoryProvider.get());
    injectAuthenticateManager(instance, authenticateManagerProvider.get());
  }

  public static MembersInjector<AutoDownloadReceiver> create(
      Provider<KioskRepository> kioskRepositoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    return new AutoDownloadReceiver_MembersInjector(kioskRepositoryProvider, authenticateManagerProvider);
  }

  public static void injectKioskRepository(AutoDownloadReceiver instance,
      KioskRepository kioskRepository) {
    instance.kioskRepository = kioskRepository;
  }

  public static void injectAuthenticateManager(AutoDownloadReceiver instance,
      AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
