/*
 * Dagger factory for KioskRepository that holds providers for the content API, database helper,
 * teaser repository and app resources. On every get() it takes one value from each provider, in
 * that order, and passes them to newInstance. create builds the factory from the four providers,
 * while newInstance lets component code build the repository from values it has already resolved.
 */
package com.velrotor.reader.base.network.repository;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.network.api.ContentApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KioskRepository_Factory implements Factory<KioskRepository> {
  private final Provider<ContentApi> contentApiProvider;

  private final Provider<DatabaseHelper> databaseHelperProvider;

  private final Provider<TeaserRepository> teaserRepositoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  public KioskRepository_Factory(Provider<ContentApi> contentApiProvider,
      Provider<DatabaseHelper> databaseHelperProvider,
      Provider<TeaserRepository> teaserRepositoryProvider,
      Provider<AppResources> appResourcesProvider) {
    this.contentApiProvider = contentApiProvider;
    this.databaseHelperProvider = databaseHelperProvider;
    this.teaserRepositoryProvider = teaserRepositoryProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public KioskRepository get() {
    // The argument order must match the KioskRepository constructor: API, database, teasers, then
    // resources. Each call takes new values from the providers and builds a new repository.
    return newInstance(contentApiProvider.get(), databaseHelperProvider.get(), teaserRepositoryProvider.get(), appResourcesProvider.get());
  }

  public static KioskRepository_Factory create(Provider<ContentApi> contentApiProvider,
      Provider<DatabaseHelper> databaseHelperProvider,
      Provider<TeaserRepository> teaserRepositoryProvider,
      Provider<AppResources> appResourcesProvider) {
    return new KioskRepository_Factory(contentApiProvider, databaseHelperProvider, teaserRepositoryProvider, appResourcesProvider);
  }

  public static KioskRepository newInstance(ContentApi contentApi, DatabaseHelper databaseHelper,
      TeaserRepository teaserRepository, AppResources appResources) {
    return new KioskRepository(contentApi, databaseHelper, teaserRepository, appResources);
  }
}
