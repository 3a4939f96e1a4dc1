/*
 * Builds AudioQueueViewModel instances from five providers. The constructor or create stores them.
 * get resolves all five at call time and passes the results to newInstance, which calls the view
 * model constructor. newInstance can also be called directly when the five dependencies are
 * already at hand.
 */
package com.velrotor.reader.audio.universe.queue;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get builds a new view model; the factory keeps only providers, never a built instance.
 */
public final class AudioQueueViewModel_Factory implements Factory<AudioQueueViewModel> {
  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioPlayerManager> audioPlayerManagerProvider;

  public AudioQueueViewModel_Factory(Provider<AppResources> appResourcesProvider,
      Provider<AudioPreferences> audioPreferencesProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioPlayerManager> audioPlayerManagerProvider) {
    this.appResourcesProvider = appResourcesProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioPlayerManagerProvider = audioPlayerManagerProvider;
  }

  public static AudioQueueViewModel_Factory create(Provider<AppResources> appResourcesProvider,
      Provider<AudioPreferences> audioPreferencesProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioPlayerManager> audioPlayerManagerProvider) {
    return new AudioQueueViewModel_Factory(appResourcesProvider, audioPreferencesProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider);
  }

  /**
   * Parameters go positionally in the constructor's order: app resources, audio preferences, audio
   * repository, audio player helper, audio player manager. This order differs from the one used by
   * the overview view model factory, so argument lists can't be copied between the two.
   */
  public static AudioQueueViewModel newInstance(AppResources appResources,
      AudioPreferences audioPreferences, AudioRepository audioRepository,
      AudioPlayerHelper audioPlayerHelper, AudioPlayerManager audioPlayerManager) {
    return new AudioQueueViewModel(appResources, audioPreferences, audioRepository, audioPlayerHelper, audioPlayerManager);
  }

  @Override
  public AudioQueueViewModel get() {
    // All five providers are read on each call, in the same order as the parameters.
    return newInstance(appResourcesProvider.get(), audioPreferencesProvider.get(), audioRepositoryProvider.get(), audioPlayerHelperProvider.get(), audioPlayerManagerProvider.get());
  }
}
