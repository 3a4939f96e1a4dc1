/*
 * Builds AudioRepository instances from six providers: database helper, podcast DAO helper, app
 * resources, teaser repository, cache API and audio preferences. The constructor or create keeps
 * the providers. get resolves them when called and forwards the values to newInstance, which
 * invokes the repository constructor in that order.
 */
package com.velrotor.reader.base.audio;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.network.api.CacheApi;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get returns a newly constructed repository; the factory holds providers only.
 */
public final class AudioRepository_Factory implements Factory<AudioRepository> {
  private final Provider<DatabaseHelper> databaseHelperProvider;

  private final Provider<PodcastDaoHelper> podcastDaoHelperProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<TeaserRepository> teaserRepositoryProvider;

  private final Provider<CacheApi> cacheApiProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  public AudioRepository_Factory(Provider<DatabaseHelper> databaseHelperProvider,
      Provider<PodcastDaoHelper> podcastDaoHelperProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<TeaserRepository> teaserRepositoryProvider, Provider<CacheApi> cacheApiProvider,
      Provider<AudioPreferences> audioPreferencesProvider) {
    this.databaseHelperProvider = databaseHelperProvider;
    this.podcastDaoHelperProvider = podcastDaoHelperProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.teaserRepositoryProvider = teaserRepositoryProvider;
    this.cacheApiProvider = cacheApiProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
  }

  public static AudioRepository_Factory create(Provider<DatabaseHelper> databaseHelperProvider,
      Provider<PodcastDaoHelper> podcastDaoHelperProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<TeaserRepository> teaserRepositoryProvider, Provider<CacheApi> cacheApiProvider,
      Provider<AudioPreferences> audioPreferencesProvider) {
    return new AudioRepository_Factory(databaseHelperProvider, podcastDaoHelperProvider, appResourcesProvider, teaserRepositoryProvider, cacheApiProvider, audioPreferencesProvider);
  }

  /**
   * This can be used without providers when the six dependencies already exist. Arguments are
   * forwarded positionally, with no checks.
   */
  public static AudioRepository newInstance(DatabaseHelper databaseHelper,
      PodcastDaoHelper podcastDaoHelper, AppResources appResources,
      TeaserRepository teaserRepository, CacheApi cacheApi, AudioPreferences audioPreferences) {
    return new AudioRepository(databaseHelper, podcastDaoHelper, appResources, teaserRepository, cacheApi, audioPreferences);
  }

  @Override
  public AudioRepository get() {
    // All six providers are read on each call, in parameter order. The repository is not created
    // until every one of them has returned.
    return newInstance(databaseHelperProvider.get(), podcastDaoHelperProvider.get(), appResourcesProvider.get(), teaserRepositoryProvider.get(), cacheApiProvider.get(), audioPreferencesProvider.get());
  }
}
