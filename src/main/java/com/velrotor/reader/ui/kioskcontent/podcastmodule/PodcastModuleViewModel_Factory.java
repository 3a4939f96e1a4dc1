/*
 * Builds PodcastModuleViewModel from six injected providers in the manner of a Dagger factory. The
 * constructor and create only store the providers. get() resolves each provider and hands the
 * results to newInstance, which calls the view model's constructor directly. Whether repeated
 * calls share dependency instances depends on how each provider is scoped.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.navigator.Navigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PodcastModuleViewModel_Factory implements Factory<PodcastModuleViewModel> {
  /**
   * The providers are kept unresolved; no dependency is obtained until get() runs.
   */
  private final Provider<AppResources> resources;

  private final Provider<PodcastDaoHelper> daoHelper;

  private final Provider<AudioRepository> audioRepository;

  private final Provider<AudioPlayerHelper> audioPlayerHelper;

  private final Provider<AudioPlayerManager> audioPlayerManager;

  private final Provider<Navigator> navigator;

  public PodcastModuleViewModel_Factory(Provider<AppResources> resources,
      Provider<PodcastDaoHelper> daoHelper, Provider<AudioRepository> audioRepository,
      Provider<AudioPlayerHelper> audioPlayerHelper,
      Provider<AudioPlayerManager> audioPlayerManager, Provider<Navigator> navigator) {
    this.resources = resources;
    this.daoHelper = daoHelper;
    this.audioRepository = audioRepository;
    this.audioPlayerHelper = audioPlayerHelper;
    this.audioPlayerManager = audioPlayerManager;
    this.navigator = navigator;
  }

  @Override
  public PodcastModuleViewModel get() {
    // Each call asks every provider again and builds a new view model. The argument order must
    // match newInstance's parameters.
    return newInstance(resources.get(), daoHelper.get(), audioRepository.get(), audioPlayerHelper.get(), audioPlayerManager.get(), navigator.get());
  }

  public static PodcastModuleViewModel_Factory create(Provider<AppResources> resources,
      Provider<PodcastDaoHelper> daoHelper, Provider<AudioRepository> audioRepository,
      Provider<AudioPlayerHelper> audioPlayerHelper,
      Provider<AudioPlayerManager> audioPlayerManager, Provider<Navigator> navigator) {
    return new PodcastModuleViewModel_Factory(resources, daoHelper, audioRepository, audioPlayerHelper, audioPlayerManager, navigator);
  }

  /**
   * Lets callers that already hold the six dependencies build the view model without going through
   * providers.
   */
  public static PodcastModuleViewModel newInstance(AppResources resources,
      PodcastDaoHelper daoHelper, AudioRepository audioRepository,
      AudioPlayerHelper audioPlayerHelper, AudioPlayerManager audioPlayerManager,
      Navigator navigator) {
    return new PodcastModuleViewModel(resources, daoHelper, audioRepository, audioPlayerHelper, audioPlayerManager, navigator);
  }
}
