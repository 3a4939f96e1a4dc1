/*
 * Builds AudioPlayerHelper instances from seven providers: the ExoPlayer cache and data source
 * factory, the Android Application, audio preferences, the audio repository, the download tracker
 * and the database. The constructor or create stores the providers. get resolves all seven and
 * passes them to newInstance, which calls the helper constructor in that same order. get always
 * constructs a new helper, so any sharing of one helper across the app depends on how this factory
 * is wrapped.
 */
package com.velrotor.reader.base.audio;

import android.app.Application;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioPlayerHelper_Factory implements Factory<AudioPlayerHelper> {
  /**
   * Cache and DefaultDataSourceFactory are ExoPlayer upstream types, so this factory needs that
   * library on the classpath.
   */
  private final Provider<Cache> cacheProvider;

  private final Provider<DefaultDataSourceFactory> dataSourceFactoryProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AudioDownloadTracker> audioDownloadTrackerProvider;

  private final Provider<VelrotorDatabase> velrotorDatabaseProvider;

  public AudioPlayerHelper_Factory(Provider<Cache> cacheProvider,
      Provider<DefaultDataSourceFactory> dataSourceFactoryProvider,
      Provider<Application> applicationProvider,
      Provider<AudioPreferences> audioPreferencesProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioDownloadTracker> audioDownloadTrackerProvider,
      Provider<VelrotorDatabase> velrotorDatabaseProvider) {
    this.cacheProvider = cacheProvider;
    this.dataSourceFactoryProvider = dataSourceFactoryProvider;
    this.applicationProvider = applicationProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.audioDownloadTrackerProvider = audioDownloadTrackerProvider;
    this.velrotorDatabaseProvider = velrotorDatabaseProvider;
  }

  public static AudioPlayerHelper_Factory create(Provider<Cache> cacheProvider,
      Provider<DefaultDataSourceFactory> dataSourceFactoryProvider,
      Provider<Application> applicationProvider,
      Provider<AudioPreferences> audioPreferencesProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioDownloadTracker> audioDownloadTrackerProvider,
      Provider<VelrotorDatabase> velrotorDatabaseProvider) {
    return new AudioPlayerHelper_Factory(cacheProvider, dataSourceFactoryProvider, applicationProvider, audioPreferencesProvider, audioRepositoryProvider, audioDownloadTrackerProvider, velrotorDatabaseProvider);
  }

  /**
   * The seven arguments go straight to the constructor; nothing is checked or transformed here.
   * Since every parameter type differs, a reordered constructor signature fails to compile at this
   * call.
   */
  public static AudioPlayerHelper newInstance(Cache cache,
      DefaultDataSourceFactory dataSourceFactory, Application application,
      AudioPreferences audioPreferences, AudioRepository audioRepository,
      AudioDownloadTracker audioDownloadTracker, VelrotorDatabase velrotorDatabase) {
    return new AudioPlayerHelper(cache, dataSourceFactory, application, audioPreferences, audioRepository, audioDownloadTracker, velrotorDatabase);
  }

  @Override
  public AudioPlayerHelper get() {
    // Each provider is read once per call, left to right. An exception from any get stops
    // construction before the helper exists.
    return newInstance(cacheProvider.get(), dataSourceFactoryProvider.get(), applicationProvider.get(), audioPreferencesProvider.get(), audioRepositoryProvider.get(), audioDownloadTrackerProvider.get(), velrotorDatabaseProvider.get());
  }
}
