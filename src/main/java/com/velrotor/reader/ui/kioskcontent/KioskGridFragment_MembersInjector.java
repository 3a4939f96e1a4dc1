/*
 * Dagger members injector for KioskGridFragment: it holds one provider per dependency, and
 * injectMembers pulls a value from each provider and writes it into the fragment. The view-model
 * factory and app resources go through the base fragment's injector, while the repository is set
 * here directly on the fragment's own field.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.network.repository.KioskRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KioskGridFragment_MembersInjector implements MembersInjector<KioskGridFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<KioskRepository> kioskRepositoryProvider;

  public KioskGridFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<KioskRepository> kioskRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
  }

  public static MembersInjector<KioskGridFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<KioskRepository> kioskRepositoryProvider) {
    return new KioskGridFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider, kioskRepositoryProvider);
  }

  @Override
  public void injectMembers(KioskGridFragment instance) {
    // Base-class fields are filled before the subclass field, and get() is called once per
    // provider on each injection.
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    injectKioskRepository(instance, kioskRepositoryProvider.get());
  }

  /**
   * Static, so it can be called without an injector instance; it writes the field directly, so the
   * field must be reachable from this package.
   */
  public static void injectKioskRepository(KioskGridFragment instance,
      KioskRepository kioskRepository) {
    instance.kioskRepository = kioskRepository;
  }
}
