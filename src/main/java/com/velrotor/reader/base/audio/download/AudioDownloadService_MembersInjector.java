/*
 * Writes the three injected fields of an AudioDownloadService (the download manager, the audio
 * player helper and the audio repository) from providers captured at construction. injectMembers
 * draws one value from each provider in that order and passes it to the matching public static
 * setter. Each setter is tagged with the full name of the field it writes. create only wraps the
 * constructor.
 */
package com.velrotor.reader.base.audio.download;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class AudioDownloadService_MembersInjector implements MembersInjector<AudioDownloadService> {
  /**
   * The manager it provides is what the service's getDownloadManager returns, so this field must
   * be set before the service asks for it.
   */
  private final Provider<DownloadManager> audioDownloadManagerProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  public AudioDownloadService_MembersInjector(Provider<DownloadManager> audioDownloadManagerProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider) {
    this.audioDownloadManagerProvider = audioDownloadManagerProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  public static MembersInjector<AudioDownloadService> create(Provider<DownloadManager> audioDownloadManagerProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider) {
    return new AudioDownloadService_MembersInjector(audioDownloadManagerProvider, audioPlayerHelperProvider, audioRepositoryProvider);
  }

  @Override
  public void injectMembers(AudioDownloadService instance) {
    // If a provider throws, the fields after it stay unset, and reading a lateinit field then
    // throws.
    injectAudioDownloadManager(instance, audioDownloadManagerProvider.get());
    injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    injectAudioRepository(instance, audioRepositoryProvider.get());
  }

  /**
   * Writes the field directly, so it can also refill one field on an instance that is already
   * injected.
   */
  @InjectedFieldSignature("com.velrotor.reader.base.audio.download.AudioDownloadService.audioDownloadManager")
  public static void injectAudioDownloadManager(AudioDownloadService instance, DownloadManager audioDownloadManager) {
    instance.audioDownloadManager = audioDownloadManager;
  }

  @InjectedFieldSignature("com.velrotor.reader.base.audio.download.AudioDownloadService.audioPlayerHelper")
  public static void injectAudioPlayerHelper(AudioDownloadService instance, AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }

  @InjectedFieldSignature("com.velrotor.reader.base.audio.download.AudioDownloadService.audioRepository")
  public static void injectAudioRepository(AudioDownloadService instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
