/*
 * Dagger factory for TeaserRepository that keeps providers for the content API, app resources and
 * database helper. get() takes one value from each and builds a new repository through
 * newInstance, while create wraps the three providers in a new factory.
 */
package com.velrotor.reader.base.network.repository;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.network.api.ContentApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TeaserRepository_Factory implements Factory<TeaserRepository> {
  private final Provider<ContentApi> contentApiProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<DatabaseHelper> databaseHelperProvider;

  public TeaserRepository_Factory(Provider<ContentApi> contentApiProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<DatabaseHelper> databaseHelperProvider) {
    this.contentApiProvider = contentApiProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.databaseHelperProvider = databaseHelperProvider;
  }

  @Override
  public TeaserRepository get() {
    // The order here is API, resources, then database, which differs from KioskRepository's
    // constructor; swapping two of these arguments would not compile because their types differ.
    return newInstance(contentApiProvider.get(), appResourcesProvider.get(), databaseHelperProvider.get());
  }

  public static TeaserRepository_Factory create(Provider<ContentApi> contentApiProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<DatabaseHelper> databaseHelperProvider) {
    return new TeaserRepository_Factory(contentApiProvider, appResourcesProvider, databaseHelperProvider);
  }

  public static TeaserRepository newInstance(ContentApi contentApi, AppResources appResources,
      DatabaseHelper databaseHelper) {
    return new TeaserRepository(contentApi, appResources, databaseHelper);
  }
}
