/*
 * Builds an AudioDownloadQueueService through Dagger's Factory contract from providers for the
 * database and the audio repository. Each get call first creates the service with its no-argument
 * constructor, then passes one value from each provider to the members injector.
 */
package com.velrotor.reader.base.audio.download;

import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.database.VelrotorDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioDownloadQueueService_Factory implements Factory<AudioDownloadQueueService> {
  private final Provider<VelrotorDatabase> databaseProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  public AudioDownloadQueueService_Factory(Provider<VelrotorDatabase> databaseProvider,
      Provider<AudioRepository> audioRepositoryProvider) {
    this.databaseProvider = databaseProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  @Override
  public AudioDownloadQueueService get() {
    // The service takes no constructor arguments, so the database and repository reach it only
    // through the two injector calls below. A caller of newInstance alone gets a service that has
    // received neither.
    AudioDownloadQueueService instance = newInstance();
    AudioDownloadQueueService_MembersInjector.injectVelrotorDatabase(instance, databaseProvider.get());
    AudioDownloadQueueService_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    return instance;
  }

  public static AudioDownloadQueueService_Factory create(
      Provider<VelrotorDatabase> databaseProvider, Provider<AudioRepository> audioRepositoryProvider) {
    return new AudioDownloadQueueService_Factory(databaseProvider, audioRepositoryProvider);
  }

  public static AudioDownloadQueueService newInstance() {
    return new AudioDownloadQueueService();
  }
}
