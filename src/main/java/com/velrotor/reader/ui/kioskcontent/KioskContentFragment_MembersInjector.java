/*
 * Dagger members injector for KioskContentFragment. injectMembers first fills the two fields
 * declared on BaseFragment through that class's injector, then sets teaserRepository. It calls
 * get() on each provider every time it injects. The static create method builds an injector from
 * three providers, and injectTeaserRepository sets the repository alone.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.network.repository.TeaserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KioskContentFragment_MembersInjector implements  MembersInjector<KioskContentFragment>{

  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<TeaserRepository> teaserRepositoryProvider;

  public KioskContentFragment_MembersInjector(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<TeaserRepository> teaserRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.teaserRepositoryProvider = teaserRepositoryProvider;
  }

  public static MembersInjector<KioskContentFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<TeaserRepository> teaserRepositoryProvider) {
    return new KioskContentFragment_MembersInjector(
        viewModelFactoryProvider, appResourcesProvider, teaserRepositoryProvider);
  }

  /**
   * Base class fields are set before the subclass's own field.
   */
  @Override
  public void injectMembers(KioskContentFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(
        instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(
        instance, appResourcesProvider.get());
    injectTeaserRepository(instance, teaserRepositoryProvider.get());
  }

  /**
   * Assigns the field directly, so teaserRepository must stay non-private and this class must stay
   * in the fragment's package.
   */
  public static void injectTeaserRepository(
      KioskContentFragment instance, TeaserRepository teaserRepository) {
    instance.teaserRepository = teaserRepository;
  }
}
