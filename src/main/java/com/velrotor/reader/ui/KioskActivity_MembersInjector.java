/*
 * Lets Dagger fill the injected fields of a KioskActivity. injectMembers takes one value from each
 * provider on every call and sets the four fields of the base activity through
 * BaseKtActivity_MembersInjector. It then sets KioskActivity's own teaserRepository and
 * audioRepository. Both the base activity and KioskActivity have an AudioRepository field, so
 * there are two AudioRepository providers, each feeding one of them; whether they hand out the
 * same object is up to the providers.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.network.repository.TeaserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KioskActivity_MembersInjector implements MembersInjector<KioskActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<TeaserRepository> teaserRepositoryProvider;

  /**
   * Feeds KioskActivity's own audioRepository, while audioRepositoryProvider feeds the base
   * activity's field.
   */
  private final Provider<AudioRepository> audioRepositoryProvider2;

  public KioskActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<TeaserRepository> teaserRepositoryProvider,
      Provider<AudioRepository> audioRepositoryProvider2) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.teaserRepositoryProvider = teaserRepositoryProvider;
    this.audioRepositoryProvider2 = audioRepositoryProvider2;
  }

  /**
   * Wraps the six providers; the arguments go in the order of the constructor, with the second
   * AudioRepository provider last.
   */
  public static MembersInjector<KioskActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<TeaserRepository> teaserRepositoryProvider,
      Provider<AudioRepository> audioRepositoryProvider2) {
    return new KioskActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider, teaserRepositoryProvider, audioRepositoryProvider2);
  }

  @Override
  public void injectMembers(KioskActivity instance) {
    // The base activity's fields come first, through the base class's own injector.
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    injectTeaserRepository(instance, teaserRepositoryProvider.get());
    injectAudioRepository(instance, audioRepositoryProvider2.get());
  }

  /**
   * Writes the field directly, so teaserRepository must not be private in KioskActivity; the same
   * holds for audioRepository below.
   */
  public static void injectTeaserRepository(KioskActivity instance,
      TeaserRepository teaserRepository) {
    instance.teaserRepository = teaserRepository;
  }

  public static void injectAudioRepository(KioskActivity instance,
      AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
