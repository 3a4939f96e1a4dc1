/*
 * Fills the four injected fields of an AudioPlayerUIBottomSheet: the player helper, the podcast
 * DAO helper, the app resources and the audio preferences. Dagger builds the injector through
 * create with one Provider per field. injectMembers takes a value from each Provider and hands it
 * to the matching static inject method, which writes the field directly. Because that write is a
 * plain field assignment made from this package, none of the four target fields can be private.
 */
package com.velrotor.reader.base.audio.player;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class AudioPlayerUIBottomSheet_MembersInjector implements MembersInjector<AudioPlayerUIBottomSheet> {
  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<PodcastDaoHelper> podcastDaoHelperProvider;

  private final Provider<AppResources> resourcesProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  public AudioPlayerUIBottomSheet_MembersInjector(Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<AppResources> resourcesProvider, Provider<AudioPreferences> audioPreferencesProvider) {
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.podcastDaoHelperProvider = podcastDaoHelperProvider;
    this.resourcesProvider = resourcesProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
  }

  /**
   * Returns a new injector on each call; it holds only the providers, so one injector can fill any
   * number of sheets.
   */
  public static MembersInjector<AudioPlayerUIBottomSheet> create(Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<AppResources> resourcesProvider, Provider<AudioPreferences> audioPreferencesProvider) {
    return new AudioPlayerUIBottomSheet_MembersInjector(audioPlayerHelperProvider, podcastDaoHelperProvider, resourcesProvider, audioPreferencesProvider);
  }

  @Override
  public void injectMembers(AudioPlayerUIBottomSheet instance) {
    // Each call asks every Provider again, so whether two sheets share an object depends on the
    // scope of that binding. All four fields are set, in this order, before injectMembers returns.
    injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    injectPodcastDaoHelper(instance, podcastDaoHelperProvider.get());
    injectResources(instance, resourcesProvider.get());
    injectAudioPreferences(instance, audioPreferencesProvider.get());
  }

  @InjectedFieldSignature("com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet.audioPlayerHelper")
  public static void injectAudioPlayerHelper(AudioPlayerUIBottomSheet instance, AudioPlayerHelper audioPlayerHelper) {
    // The static inject methods also work on their own, for a caller that already holds the value;
    // the annotation above each one names the field it writes.
    instance.audioPlayerHelper = audioPlayerHelper;
  }

  @InjectedFieldSignature("com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet.podcastDaoHelper")
  public static void injectPodcastDaoHelper(AudioPlayerUIBottomSheet instance, PodcastDaoHelper podcastDaoHelper) {
    instance.podcastDaoHelper = podcastDaoHelper;
  }

  @InjectedFieldSignature("com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet.resources")
  public static void injectResources(AudioPlayerUIBottomSheet instance, AppResources resources) {
    instance.resources = resources;
  }

  @InjectedFieldSignature("com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet.audioPreferences")
  public static void injectAudioPreferences(AudioPlayerUIBottomSheet instance, AudioPreferences audioPreferences) {
    instance.audioPreferences = audioPreferences;
  }
}
