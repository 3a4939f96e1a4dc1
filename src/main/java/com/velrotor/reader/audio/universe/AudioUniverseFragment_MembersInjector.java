/*
 * Injects an AudioUniverseFragment with only the view-model factory and the app resources, both
 * through the shared BaseFragment setters. Unlike the activity injector, it adds no field of the
 * fragment's own.
 */
package com.velrotor.reader.audio.universe;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioUniverseFragment_MembersInjector implements MembersInjector<AudioUniverseFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  public AudioUniverseFragment_MembersInjector(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  public static MembersInjector<AudioUniverseFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider) {
    return new AudioUniverseFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider);
  }

  /**
   * Each call pulls fresh values from both providers in this order. Injecting the same fragment
   * twice reassigns both fields with whatever the providers then return.
   */
  @Override
  public void injectMembers(AudioUniverseFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
  }
}
