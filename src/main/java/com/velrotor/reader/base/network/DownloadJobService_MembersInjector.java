/*
 * Fills the three injected fields of DownloadJobService from Dagger providers. The constructor or
 * create keeps the providers, and injectMembers asks each one for a value on every call. It hands
 * each value to a static setter that writes the field directly.
 */
package com.velrotor.reader.base.network;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.network.repository.KioskRepository;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class DownloadJobService_MembersInjector implements MembersInjector<DownloadJobService> {
  /**
   * Each provider is queried anew on every injection, so its Dagger scoping decides whether two
   * services share one instance.
   */
  private final Provider<KioskRepository> kioskRepositoryProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  private final Provider<AppResources> resourcesProvider;

  public DownloadJobService_MembersInjector(Provider<KioskRepository> kioskRepositoryProvider, Provider<AuthenticateManager> authenticateManagerProvider, Provider<AppResources> resourcesProvider) {
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
    this.resourcesProvider = resourcesProvider;
  }

  public static MembersInjector<DownloadJobService> create(Provider<KioskRepository> kioskRepositoryProvider, Provider<AuthenticateManager> authenticateManagerProvider, Provider<AppResources> resourcesProvider) {
    return new DownloadJobService_MembersInjector(kioskRepositoryProvider, authenticateManagerProvider, resourcesProvider);
  }

  @Override
  public void injectMembers(DownloadJobService instance) {
    // The order of the three setters does not matter: each writes its own field and none reads
    // another.
    injectKioskRepository(instance, kioskRepositoryProvider.get());
    injectAuthenticateManager(instance, authenticateManagerProvider.get());
    injectResources(instance, resourcesProvider.get());
  }

  /**
   * The annotation names, in package.Class.field form, the field this setter writes.
   */
  @InjectedFieldSignature("com.velrotor.reader.base.network.DownloadJobService.kioskRepository")
  public static void injectKioskRepository(DownloadJobService instance, KioskRepository kioskRepository) {
    // Direct assignment works because a Kotlin lateinit property exposes a public backing field.
    instance.kioskRepository = kioskRepository;
  }

  @InjectedFieldSignature("com.velrotor.reader.base.network.DownloadJobService.authenticateManager")
  public static void injectAuthenticateManager(DownloadJobService instance, AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }

  @InjectedFieldSignature("com.velrotor.reader.base.network.DownloadJobService.resources")
  public static void injectResources(DownloadJobService instance, AppResources resources) {
    // The resources field is a @JvmField property, so it too is written as a plain field.
    instance.resources = resources;
  }
}
