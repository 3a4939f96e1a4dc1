/*
 * Wraps the module's provideOkHttpClient as a Dagger Factory; it has no dependencies, so it stores
 * only the module.
 */
package com.velrotor.reader.base.di;

import okhttp3.OkHttpClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreNetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final CoreNetworkModule module;

  public CoreNetworkModule_ProvideOkHttpClientFactory(CoreNetworkModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module);
  }

  public static CoreNetworkModule_ProvideOkHttpClientFactory create(CoreNetworkModule module) {
    return new CoreNetworkModule_ProvideOkHttpClientFactory(module);
  }

  public static OkHttpClient provideOkHttpClient(CoreNetworkModule instance) {
    // Whatever OkHttpFactory.client yields is passed through, and a null is turned into a
    // NullPointerException. The factory itself does not cache the client.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient());
  }
}
