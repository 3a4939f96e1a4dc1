/*
 * Supplies the DatabaseHelper that CoreModule.provideDatabaseHelper gets from
 * DatabaseHelper.getDatabaseHelper().
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.database.DatabaseHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvideDatabaseHelperFactory implements Factory<DatabaseHelper> {
  private final CoreModule module;

  public CoreModule_ProvideDatabaseHelperFactory(CoreModule module) {
    this.module = module;
  }

  /**
   * Takes no providers; each call goes straight to the module, and a null result throws in
   * provideDatabaseHelper below.
   */
  @Override
  public DatabaseHelper get() {
    return provideDatabaseHelper(module);
  }

  public static CoreModule_ProvideDatabaseHelperFactory create(CoreModule module) {
    return new CoreModule_ProvideDatabaseHelperFactory(module);
  }

  public static DatabaseHelper provideDatabaseHelper(CoreModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideDatabaseHelper());
  }
}
