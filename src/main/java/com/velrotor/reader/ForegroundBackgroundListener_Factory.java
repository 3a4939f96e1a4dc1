/*
 * Supplies ForegroundBackgroundListener objects: create() always hands back one shared factory,
 * which holds no providers, and each get() builds a new listener.
 */
package com.velrotor.reader;

import dagger.internal.Factory;

public final class ForegroundBackgroundListener_Factory implements Factory<ForegroundBackgroundListener> {
  private static final ForegroundBackgroundListener_Factory INSTANCE = new ForegroundBackgroundListener_Factory();

  @Override
  public ForegroundBackgroundListener get() {
    return newInstance();
  }

  public static ForegroundBackgroundListener_Factory create() {
    return INSTANCE;
  }

  public static ForegroundBackgroundListener newInstance() {
    return new ForegroundBackgroundListener();
  }
}
