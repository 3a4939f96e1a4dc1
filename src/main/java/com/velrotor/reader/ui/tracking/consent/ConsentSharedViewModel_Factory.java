/*
 * Builds the tracking-consent view model for dependency injection. Each get() takes an
 * AppResources from the provider it holds and passes it to newInstance, so every call returns a
 * new model. The static create and newInstance give injection code a way in without calling the
 * constructors.
 */
package com.velrotor.reader.ui.tracking.consent;

import com.velrotor.reader.base.AppResources;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConsentSharedViewModel_Factory implements Factory<ConsentSharedViewModel> {
  private final Provider<AppResources> appResourcesProvider;

  public ConsentSharedViewModel_Factory(Provider<AppResources> appResourcesProvider) {
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public ConsentSharedViewModel get() {
    return newInstance(appResourcesProvider.get());
  }

  public static ConsentSharedViewModel_Factory create(Provider<AppResources> appResourcesProvider) {
    return new ConsentSharedViewModel_Factory(appResourcesProvider);
  }

  public static ConsentSharedViewModel newInstance(AppResources appResources) {
    return new ConsentSharedViewModel(appResources);
  }
}
