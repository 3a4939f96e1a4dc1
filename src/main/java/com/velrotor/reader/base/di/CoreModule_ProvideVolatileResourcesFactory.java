/*
 * Hands Dagger a VolatileResources built by the module's provideVolatileResources from the
 * Application its provider yields. The constructor and create() only store the module and the
 * provider, and nothing is cached, so each get() reads the provider and calls the module again.
 */
package com.velrotor.reader.base.di;

import android.app.Application;
import com.velrotor.reader.base.utils.VolatileResources;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreModule_ProvideVolatileResourcesFactory implements Factory<VolatileResources> {
  private final CoreModule module;

  private final Provider<Application> applicationProvider;

  public CoreModule_ProvideVolatileResourcesFactory(CoreModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public VolatileResources get() {
    return provideVolatileResources(module, applicationProvider.get());
  }

  public static CoreModule_ProvideVolatileResourcesFactory create(CoreModule module, Provider<Application> applicationProvider) {
    return new CoreModule_ProvideVolatileResourcesFactory(module, applicationProvider);
  }

  public static VolatileResources provideVolatileResources(CoreModule instance, Application application) {
    // A null from the module becomes a NullPointerException here, so injection sites never receive
    // null.
    return Preconditions.checkNotNullFromProvides(instance.provideVolatileResources(application));
  }
}
