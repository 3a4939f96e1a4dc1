/*
 * Assembles AudioPlayerManager for Dagger from seven dependencies: authentication, the player
 * helper, the kiosk repository, the database, the podcast DAO helper, audio preferences and the
 * download tracker. create only stores the providers, and nothing is resolved until get runs. get
 * then pulls one value from each provider and hands them to newInstance, which calls the manager's
 * constructor with the same parameter order.
 */
package com.velrotor.reader.base.audio.utils;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioPlayerManager_Factory implements Factory<AudioPlayerManager> {
  private final Provider<AuthenticateManager> authenticateManagerProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<KioskRepository> kioskRepositoryProvider;

  private final Provider<VelrotorDatabase> databaseProvider;

  private final Provider<PodcastDaoHelper> podcastDaoHelperProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  private final Provider<AudioDownloadTracker> audioDownloadTrackerProvider;

  /**
   * Providers are stored rather than their values, so building the factory creates no dependency.
   * Each get call asks every provider again.
   */
  public AudioPlayerManager_Factory(Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<KioskRepository> kioskRepositoryProvider,
      Provider<VelrotorDatabase> databaseProvider,
      Provider<PodcastDaoHelper> podcastDaoHelperProvider,
      Provider<AudioPreferences> audioPreferencesProvider,
      Provider<AudioDownloadTracker> audioDownloadTrackerProvider) {
    this.authenticateManagerProvider = authenticateManagerProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.databaseProvider = databaseProvider;
    this.podcastDaoHelperProvider = podcastDaoHelperProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
    this.audioDownloadTrackerProvider = audioDownloadTrackerProvider;
  }

  @Override
  public AudioPlayerManager get() {
    // All seven parameter types differ, so a misordered argument list would fail to compile rather
    // than silently swap values.
    return newInstance(authenticateManagerProvider.get(), audioPlayerHelperProvider.get(), kioskRepositoryProvider.get(), databaseProvider.get(), podcastDaoHelperProvider.get(), audioPreferencesProvider.get(), audioDownloadTrackerProvider.get());
  }

  /**
   * Returns a new factory on each call, so two create calls with the same providers give two
   * independent factories.
   */
  public static AudioPlayerManager_Factory create(
      Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<KioskRepository> kioskRepositoryProvider,
      Provider<VelrotorDatabase> databaseProvider,
      Provider<PodcastDaoHelper> podcastDaoHelperProvider,
      Provider<AudioPreferences> audioPreferencesProvider,
      Provider<AudioDownloadTracker> audioDownloadTrackerProvider) {
    return new AudioPlayerManager_Factory(authenticateManagerProvider, audioPlayerHelperProvider, kioskRepositoryProvider, databaseProvider, podcastDaoHelperProvider, audioPreferencesProvider, audioDownloadTrackerProvider);
  }

  /**
   * No null checks are made here, so any null argument reaches the constructor unchanged.
   */
  public static AudioPlayerManager newInstance(AuthenticateManager authenticateManager,
      AudioPlayerHelper audioPlayerHelper, KioskRepository kioskRepository,
      VelrotorDatabase database, PodcastDaoHelper podcastDaoHelper,
      AudioPreferences audioPreferences, AudioDownloadTracker audioDownloadTracker) {
    return new AudioPlayerManager(authenticateManager, audioPlayerHelper, kioskRepository, database, podcastDaoHelper, audioPreferences, audioDownloadTracker);
  }
}
