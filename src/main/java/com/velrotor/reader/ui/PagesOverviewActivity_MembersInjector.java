/*
 * Supplies a PagesOverviewActivity with the view-model factory, app resources and the two audio
 * objects declared on its base activity. The constructor or create stores one Provider per
 * dependency. Each injectMembers call takes a value from every provider and passes it to the base
 * activity's static inject methods, so no field is assigned here. Whether repeated injections
 * share an object depends on how each provider is bound.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PagesOverviewActivity_MembersInjector implements MembersInjector<PagesOverviewActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  public PagesOverviewActivity_MembersInjector(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  // Static factory matching the constructor, typed as MembersInjector so callers need not name
  // this class.
  public static MembersInjector<PagesOverviewActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider) {
    return new PagesOverviewActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider);
  }

  @Override
  public void injectMembers(PagesOverviewActivity instance) {
    // Each call to get happens once per injection.
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
  }
}
