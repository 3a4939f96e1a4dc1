/*
 * Supplies the Storage that CoreModule.provideStorage takes from Storage.getInstance().
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.utils.storage.Storage;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvideStorageFactory implements Factory<Storage> {
  private final CoreModule module;

  public CoreModule_ProvideStorageFactory(CoreModule module) {
    this.module = module;
  }

  /**
   * Needs no other objects; each call goes to the module, and a null result makes
   * checkNotNullFromProvides throw.
   */
  @Override
  public Storage get() {
    return provideStorage(module);
  }

  public static CoreModule_ProvideStorageFactory create(CoreModule module) {
    return new CoreModule_ProvideStorageFactory(module);
  }

  public static Storage provideStorage(CoreModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideStorage());
  }
}
