/*
 * Creates AudioPlayerUIViewModel instances for Dagger from three providers: audio repository,
 * player helper and navigator. create wraps the providers in a new factory. Each get resolves all
 * three and forwards them to newInstance, which builds the view model.
 */
package com.velrotor.reader.base.audio.player;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.navigator.Navigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioPlayerUIViewModel_Factory implements Factory<AudioPlayerUIViewModel> {
  private final Provider<AudioRepository> repositoryProvider;

  private final Provider<AudioPlayerHelper> helperProvider;

  private final Provider<Navigator> navigatorProvider;

  public AudioPlayerUIViewModel_Factory(Provider<AudioRepository> repositoryProvider,
      Provider<AudioPlayerHelper> helperProvider, Provider<Navigator> navigatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.helperProvider = helperProvider;
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public AudioPlayerUIViewModel get() {
    // Providers are read in the constructor's parameter order, and a new view model is built on
    // every call. Each dependency may be shared or fresh, according to how its provider is bound.
    return newInstance(repositoryProvider.get(), helperProvider.get(), navigatorProvider.get());
  }

  public static AudioPlayerUIViewModel_Factory create(
      Provider<AudioRepository> repositoryProvider, Provider<AudioPlayerHelper> helperProvider,
      Provider<Navigator> navigatorProvider) {
    return new AudioPlayerUIViewModel_Factory(repositoryProvider, helperProvider, navigatorProvider);
  }

  public static AudioPlayerUIViewModel newInstance(AudioRepository repository,
      AudioPlayerHelper helper, Navigator navigator) {
    return new AudioPlayerUIViewModel(repository, helper, navigator);
  }
}
