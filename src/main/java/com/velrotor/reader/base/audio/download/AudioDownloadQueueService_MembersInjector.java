/*
 * Sets the database and repository fields of an AudioDownloadQueueService from two providers, in
 * that order, each time injectMembers is called. create only wraps the constructor. Each public
 * static setter is tagged with the full name of the field it writes and can be used on its own.
 */
package com.velrotor.reader.base.audio.download;

import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.database.VelrotorDatabase;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class AudioDownloadQueueService_MembersInjector implements MembersInjector<AudioDownloadQueueService> {
  private final Provider<VelrotorDatabase> velrotorDatabaseProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  public AudioDownloadQueueService_MembersInjector(Provider<VelrotorDatabase> velrotorDatabaseProvider,
      Provider<AudioRepository> audioRepositoryProvider) {
    this.velrotorDatabaseProvider = velrotorDatabaseProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  public static MembersInjector<AudioDownloadQueueService> create(
      Provider<VelrotorDatabase> velrotorDatabaseProvider,
      Provider<AudioRepository> audioRepositoryProvider) {
    return new AudioDownloadQueueService_MembersInjector(velrotorDatabaseProvider, audioRepositoryProvider);
  }

  @Override
  public void injectMembers(AudioDownloadQueueService instance) {
    // One get per field per call, so injecting twice may replace both fields with other instances,
    // depending on the provider.
    injectVelrotorDatabase(instance, velrotorDatabaseProvider.get());
    injectAudioRepository(instance, audioRepositoryProvider.get());
  }

  /**
   * The string names the field that this setter writes, as package, class and field.
   */
  @InjectedFieldSignature("com.velrotor.reader.base.audio.download.AudioDownloadQueueService.velrotorDatabase")
  public static void injectVelrotorDatabase(AudioDownloadQueueService instance,
      VelrotorDatabase velrotorDatabase) {
    instance.velrotorDatabase = velrotorDatabase;
  }

  @InjectedFieldSignature("com.velrotor.reader.base.audio.download.AudioDownloadQueueService.audioRepository")
  public static void injectAudioRepository(AudioDownloadQueueService instance,
      AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
