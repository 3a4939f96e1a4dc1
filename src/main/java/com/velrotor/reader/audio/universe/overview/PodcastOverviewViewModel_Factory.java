/*
 * Builds PodcastOverviewViewModel instances from six providers. create or the constructor stores
 * the providers. get resolves all six at call time and forwards them to newInstance, which calls
 * the view model's constructor directly. Code that already holds the six dependencies can call
 * newInstance with no providers at all.
 */
package com.velrotor.reader.audio.universe.overview;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds no view model itself. Every get call builds a new PodcastOverviewViewModel, so any sharing
 * of one instance has to come from whoever uses this factory.
 */
public final class PodcastOverviewViewModel_Factory implements Factory<PodcastOverviewViewModel> {
  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AudioPlayerManager> audioPlayerManagerProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<PodcastDaoHelper> podcastDaoHelperProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  public PodcastOverviewViewModel_Factory(Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerManager> audioPlayerManagerProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<Navigator> navigatorProvider,
      Provider<AudioPreferences> audioPreferencesProvider) {
    this.appResourcesProvider = appResourcesProvider;
    this.audioPlayerManagerProvider = audioPlayerManagerProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.podcastDaoHelperProvider = podcastDaoHelperProvider;
    this.navigatorProvider = navigatorProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
  }

  public static PodcastOverviewViewModel_Factory create(
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerManager> audioPlayerManagerProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<Navigator> navigatorProvider,
      Provider<AudioPreferences> audioPreferencesProvider) {
    return new PodcastOverviewViewModel_Factory(appResourcesProvider, audioPlayerManagerProvider, audioPlayerHelperProvider, podcastDaoHelperProvider, navigatorProvider, audioPreferencesProvider);
  }

  /**
   * Arguments pass straight through in constructor order: app resources, audio player manager,
   * audio player helper, podcast DAO helper, navigator, audio preferences. All six types differ,
   * so a reordered constructor shows up here as a type mismatch.
   */
  public static PodcastOverviewViewModel newInstance(AppResources appResources,
      AudioPlayerManager audioPlayerManager, AudioPlayerHelper audioPlayerHelper,
      PodcastDaoHelper podcastDaoHelper, Navigator navigator, AudioPreferences audioPreferences) {
    return new PodcastOverviewViewModel(appResources, audioPlayerManager, audioPlayerHelper, podcastDaoHelper, navigator, audioPreferences);
  }

  @Override
  public PodcastOverviewViewModel get() {
    // Each provider's get runs on every call, left to right. A provider that creates new objects
    // therefore yields a fresh dependency for each view model.
    return newInstance(appResourcesProvider.get(), audioPlayerManagerProvider.get(), audioPlayerHelperProvider.get(), podcastDaoHelperProvider.get(), navigatorProvider.get(), audioPreferencesProvider.get());
  }
}
