/*
 * Supplies AppResources to Dagger by passing the Application and VolatileResources to
 * CoreModule.provideAppResources. CoreModule also produces VolatileResources, from the
 * application's resources.
 */
package com.velrotor.reader.base.di;

import android.app.Application;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.utils.VolatileResources;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreModule_ProvideAppResourcesFactory implements Factory<AppResources> {
  private final CoreModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Asked only in get(), not when the factory is made.
   */
  private final Provider<VolatileResources> volatileResourcesProvider;

  public CoreModule_ProvideAppResourcesFactory(CoreModule module, Provider<Application> applicationProvider, Provider<VolatileResources> volatileResourcesProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.volatileResourcesProvider = volatileResourcesProvider;
  }

  /**
   * Both providers are resolved on each call, Application first, and the module builds the result
   * again; no instance is kept here.
   */
  @Override
  public AppResources get() {
    return provideAppResources(module, applicationProvider.get(), volatileResourcesProvider.get());
  }

  public static CoreModule_ProvideAppResourcesFactory create(CoreModule module, Provider<Application> applicationProvider, Provider<VolatileResources> volatileResourcesProvider) {
    return new CoreModule_ProvideAppResourcesFactory(module, applicationProvider, volatileResourcesProvider);
  }

  /**
   * A null from the module makes checkNotNullFromProvides throw instead of returning it.
   */
  public static AppResources provideAppResources(CoreModule instance, Application application, VolatileResources volatileResources) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppResources(application, volatileResources));
  }
}
