/*
 * Sets DownloadService's one injected field from a Dagger provider. create wraps the provider, and
 * injectMembers fetches a fresh value on each call and writes it through the static setter.
 */
package com.velrotor.reader.base.network;

import com.velrotor.reader.base.authenticate.AuthenticateManager;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class DownloadService_MembersInjector implements MembersInjector<DownloadService> {
  private final Provider<AuthenticateManager> authenticateManagerProvider;

  public DownloadService_MembersInjector(Provider<AuthenticateManager> authenticateManagerProvider) {
    this.authenticateManagerProvider = authenticateManagerProvider;
  }

  public static MembersInjector<DownloadService> create(Provider<AuthenticateManager> authenticateManagerProvider) {
    return new DownloadService_MembersInjector(authenticateManagerProvider);
  }

  @Override
  public void injectMembers(DownloadService instance) {
    injectAuthenticateManager(instance, authenticateManagerProvider.get());
  }

  @InjectedFieldSignature("com.velrotor.reader.base.network.DownloadService.authenticateManager")
  public static void injectAuthenticateManager(DownloadService instance, AuthenticateManager authenticateManager) {
    // Writes the package-private field directly, which works because this class shares the
    // service's package.
    instance.authenticateManager = authenticateManager;
  }
}
