/*
 * Supplies PodcastDaoHelper instances to Dagger by combining the database, audio preferences, a
 * Storage and an ExoPlayer Cache. get resolves the four providers and forwards them to
 * newInstance, which calls the helper's constructor. create only wraps the providers in a new
 * factory.
 */
package com.velrotor.reader.base.database.dao;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.base.utils.storage.Storage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PodcastDaoHelper_Factory implements Factory<PodcastDaoHelper> {
  private final Provider<VelrotorDatabase> databaseProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  private final Provider<Storage> storageProvider;

  private final Provider<Cache> cacheProvider;

  public PodcastDaoHelper_Factory(Provider<VelrotorDatabase> databaseProvider,
      Provider<AudioPreferences> audioPreferencesProvider, Provider<Storage> storageProvider,
      Provider<Cache> cacheProvider) {
    this.databaseProvider = databaseProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
    this.storageProvider = storageProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public PodcastDaoHelper get() {
    // All four providers are read on every call, in the constructor's parameter order: database,
    // preferences, storage, cache.
    return newInstance(databaseProvider.get(), audioPreferencesProvider.get(), storageProvider.get(), cacheProvider.get());
  }

  public static PodcastDaoHelper_Factory create(Provider<VelrotorDatabase> databaseProvider,
      Provider<AudioPreferences> audioPreferencesProvider, Provider<Storage> storageProvider,
      Provider<Cache> cacheProvider) {
    return new PodcastDaoHelper_Factory(databaseProvider, audioPreferencesProvider, storageProvider, cacheProvider);
  }

  /**
   * The four parameter types are distinct, so swapping two arguments would not compile.
   */
  public static PodcastDaoHelper newInstance(VelrotorDatabase database,
      AudioPreferences audioPreferences, Storage storage, Cache cache) {
    return new PodcastDaoHelper(database, audioPreferences, storage, cache);
  }
}
