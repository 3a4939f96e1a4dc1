/*
 * Fills the two injected fields of an existing PodcastOverviewFragment. injectMembers reads the
 * view-model factory and app resources providers stored by the constructor, then passes each
 * value, in that order, to the matching static method of BaseFragment_MembersInjector.
 */
package com.velrotor.reader.audio.universe.overview;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PodcastOverviewFragment_MembersInjector implements MembersInjector<PodcastOverviewFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  public PodcastOverviewFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  public static MembersInjector<PodcastOverviewFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider) {
    return new PodcastOverviewFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider);
  }

  @Override
  public void injectMembers(PodcastOverviewFragment instance) {
    // Only these two values are set. Unlike the activity injectors, no audio player helper or
    // audio repository is handed to the fragment.
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
  }
}
