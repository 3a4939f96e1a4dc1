/*
 * Fills the injectable fields of an AudioUniverseActivity from five providers. Four values go
 * through the shared BaseKtActivity setters, and the navigator is written straight to the
 * activity's own field. The providers are captured once at construction. Each get() runs only when
 * injectMembers is called, so the activity receives whatever each provider returns at that moment.
 */
package com.velrotor.reader.audio.universe;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.navigator.Navigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioUniverseActivity_MembersInjector implements MembersInjector<AudioUniverseActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<Navigator> navigatorProvider;

  public AudioUniverseActivity_MembersInjector(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider, Provider<Navigator> navigatorProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<AudioUniverseActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider, Provider<Navigator> navigatorProvider) {
    return new AudioUniverseActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider, navigatorProvider);
  }

  /**
   * The base-class fields are set before the navigator. If any provider's get() throws, injection
   * stops at that line and the later fields stay unset.
   */
  @Override
  public void injectMembers(AudioUniverseActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  /**
   * Static so that a component can set the navigator without building this injector, as
   * DaggerAudioComponent does. It assigns the field directly, so that field must be visible from
   * this package.
   */
  public static void injectNavigator(AudioUniverseActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
