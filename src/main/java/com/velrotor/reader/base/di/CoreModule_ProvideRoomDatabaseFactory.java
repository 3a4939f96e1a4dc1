/*
 * Hands Dagger the VelrotorDatabase that CoreModule.provideRoomDatabase builds with
 * Room.databaseBuilder from the Application.
 */
package com.velrotor.reader.base.di;

import android.app.Application;
import com.velrotor.reader.base.database.VelrotorDatabase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreModule_ProvideRoomDatabaseFactory implements Factory<VelrotorDatabase> {
  private final CoreModule module;

  private final Provider<Application> applicationProvider;

  public CoreModule_ProvideRoomDatabaseFactory(CoreModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  /**
   * Each call asks the Application provider and runs the module's build() again, so this class
   * does not reuse one database instance.
   */
  @Override
  public VelrotorDatabase get() {
    return provideRoomDatabase(module, applicationProvider.get());
  }

  public static CoreModule_ProvideRoomDatabaseFactory create(CoreModule module, Provider<Application> applicationProvider) {
    return new CoreModule_ProvideRoomDatabaseFactory(module, applicationProvider);
  }

  /**
   * Throws if the module returns null.
   */
  public static VelrotorDatabase provideRoomDatabase(CoreModule instance, Application application) {
    return Preconditions.checkNotNullFromProvides(instance.provideRoomDatabase(application));
  }
}
