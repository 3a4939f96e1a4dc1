/*
 * Gives Dagger the Moshi.Builder that CoreModule.provideMoshiBuilder creates.
 */
package com.velrotor.reader.base.di;

import com.squareup.moshi.Moshi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvideMoshiBuilderFactory implements Factory<Moshi.Builder> {
  private final CoreModule module;

  public CoreModule_ProvideMoshiBuilderFactory(CoreModule module) {
    this.module = module;
  }

  /**
   * Each call makes the module create another Builder; this class does not reuse one.
   */
  @Override
  public Moshi.Builder get() {
    return provideMoshiBuilder(module);
  }

  public static CoreModule_ProvideMoshiBuilderFactory create(CoreModule module) {
    return new CoreModule_ProvideMoshiBuilderFactory(module);
  }

  /**
   * Throws if the module returns null.
   */
  public static Moshi.Builder provideMoshiBuilder(CoreModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideMoshiBuilder());
  }
}
