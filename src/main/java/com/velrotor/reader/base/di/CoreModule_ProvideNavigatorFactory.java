/*
 * Supplies the Navigator that CoreModule.provideNavigator builds from the Application.
 */
package com.velrotor.reader.base.di;

import android.app.Application;
import com.velrotor.reader.base.navigator.Navigator;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreModule_ProvideNavigatorFactory implements Factory<Navigator> {
  private final CoreModule module;

  /**
   * Read only in get(), so the factory does not need an Application when it is made.
   */
  private final Provider<Application> applicationProvider;

  public CoreModule_ProvideNavigatorFactory(CoreModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  /**
   * Asks for the Application and calls the module on every call; nothing is cached here.
   */
  @Override
  public Navigator get() {
    return provideNavigator(module, applicationProvider.get());
  }

  public static CoreModule_ProvideNavigatorFactory create(CoreModule module, Provider<Application> applicationProvider) {
    return new CoreModule_ProvideNavigatorFactory(module, applicationProvider);
  }

  /**
   * A null from the module throws via checkNotNullFromProvides.
   */
  public static Navigator provideNavigator(CoreModule instance, Application application) {
    return Preconditions.checkNotNullFromProvides(instance.provideNavigator(application));
  }
}
