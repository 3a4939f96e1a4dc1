/*
 * Builds and holds the app's core object graph. The Builder takes an Application, creates one
 * instance of each of the three modules and passes them to the constructor. The constructor calls
 * initialize once, which chains providers together, each handed the providers it depends on, so no
 * object is built until get() is first called. Providers wrapped in DoubleCheck yield one shared
 * instance per component, while the teaser, audio and kiosk repository providers and the audio
 * player UI view model provider build a new object on every get(). Public accessors read from
 * these providers, and the inject methods fill members of services, a receiver and a bottom sheet
 * whose instances are created elsewhere.
 */
package com.velrotor.reader.base.di;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.squareup.moshi.Moshi;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioPlayerHelper_Factory;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.AudioRepository_Factory;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel_Factory;
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService;
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService_MembersInjector;
import com.velrotor.reader.base.audio.download.AudioDownloadService;
import com.velrotor.reader.base.audio.download.AudioDownloadService_MembersInjector;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker_Factory;
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet;
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet_MembersInjector;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel_Factory;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager_Factory;
import com.velrotor.reader.base.audio.utils.AudioStreamingService;
import com.velrotor.reader.base.audio.utils.AudioStreamingService_MembersInjector;
import com.velrotor.reader.base.authenticate.AuthenticateApi;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.authenticate.AuthenticateManager_Factory;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper_Factory;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.AutoDownloadReceiver;
import com.velrotor.reader.base.network.AutoDownloadReceiver_MembersInjector;
import com.velrotor.reader.base.network.DownloadJobService;
import com.velrotor.reader.base.network.DownloadJobService_MembersInjector;
import com.velrotor.reader.base.network.DownloadService;
import com.velrotor.reader.base.network.DownloadService_MembersInjector;
import com.velrotor.reader.base.network.api.CacheApi;
import com.velrotor.reader.base.network.api.ContentApi;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.KioskRepository_Factory;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository_Factory;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * All dependency state lives in the provider fields below plus the Application. Every provider
 * field is assigned only inside initialize, so a component is fully wired once its constructor
 * returns.
 */
public final class DaggerCoreComponent implements CoreComponent {
  private Provider<AuthenticateApi> authenticateApiProvider;

  private Provider<Navigator> navigatorProvider;

  private Provider<AuthenticateManager> authenticateManagerProvider;

  private Provider<AudioPlayerManager> audioPlayerManagerProvider;

  private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

  /**
   * Maps a view model class to the provider that builds it and feeds ViewModelFactory. Only two
   * classes are registered in initialize, so requests for any other class do not come from this
   * map.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> viewModelClassMapProvider;

  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * Kept as a plain field as well as through applicationProvider, so application() can return it
   * without a provider call.
   */
  private final Application application;

  private Provider<Application> applicationProvider;

  private Provider<VolatileResources> volatileResourcesProvider;

  private Provider<AppResources> appResourcesProvider;

  /**
   * The ExoPlayer DatabaseProvider handed to both the audio cache and the audio download manager,
   * so both use the same database object.
   */
  private Provider<DatabaseProvider> audioDatabaseProviderProvider;

  private Provider<Cache> audioCacheProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<UserPreferences> userPreferencesProvider;

  /**
   * Derived from okHttpClientProvider and userPreferencesProvider in initialize; it feeds the
   * ExoPlayer data source factory rather than Retrofit.
   */
  private Provider<OkHttpClient> audioHttpClientProvider;

  private Provider<DefaultDataSourceFactory> defaultDataSourceFactoryProvider;

  private Provider<DatabaseHelper> databaseHelperProvider;

  private Provider<VelrotorDatabase> roomDatabaseProvider;

  private Provider<Storage> storageProvider;

  private Provider<PodcastDaoHelper> podcastDaoHelperProvider;

  private Provider<Moshi.Builder> moshiBuilderProvider;

  private Provider<AppPrefs> appPrefsProvider;

  private Provider<Retrofit.Builder> retrofitBuilderProvider;

  private Provider<ContentApi> contentApiProvider;

  private Provider<TeaserRepository> teaserRepositoryProvider;

  private Provider<AudioPreferences> audioPreferencesProvider;

  private Provider<CacheApi> cacheApiProvider;

  private Provider<AudioRepository> audioRepositoryProvider;

  private Provider<DownloadManager> audioDownloadManagerProvider;

  private Provider<AudioDownloadTracker> audioDownloadTrackerProvider;

  private Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private Provider<KioskRepository> kioskRepositoryProvider;

  /**
   * Private so that components come only from the Builder. Because initialize runs inside the
   * constructor, every provider is in place before any accessor or inject method can be called.
   */
  private DaggerCoreComponent(CoreModule coreModuleParam,
      CoreNetworkModule coreNetworkModuleParam, CoreAudioModule coreAudioModuleParam,
      Application applicationParam) {
    this.application = applicationParam;
    initialize(coreModuleParam, coreNetworkModuleParam, coreAudioModuleParam, applicationParam);
  }

  /**
   * Returns a new KioskRepository on each call, built with a new TeaserRepository from
   * createTeaserRepository. The content API, database helper and resources passed in are the
   * component's shared instances. The DownloadJobService and AutoDownloadReceiver injectors call
   * it, so each injected object holds its own repository.
   */
  private KioskRepository createKioskRepository() {
    return new KioskRepository(contentApiProvider.get(), databaseHelperProvider.get(), createTeaserRepository(), appResourcesProvider.get());
  }

  /**
   * Builds a new TeaserRepository on each call from the shared content API, resources and database
   * helper, with the same arguments teaserRepositoryProvider would use.
   */
  private TeaserRepository createTeaserRepository() {
    return new TeaserRepository(contentApiProvider.get(), appResourcesProvider.get(), databaseHelperProvider.get());
  }

  public static CoreComponent.Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final CoreModule coreModuleParam,
      final CoreNetworkModule coreNetworkModuleParam,
      final CoreAudioModule coreAudioModuleParam, final Application applicationParam) {
    // Wraps the Application that already exists so it can be passed wherever a Provider is
    // expected; get() always returns that same object.
    this.applicationProvider = InstanceFactory.create(applicationParam);
    // DoubleCheck builds the value on the first get() and returns that same object on every later
    // call, even when calls come from several threads.
    this.volatileResourcesProvider = DoubleCheck.provider(CoreModule_ProvideVolatileResourcesFactory.create(coreModuleParam, applicationProvider));
    this.appResourcesProvider = DoubleCheck.provider(CoreModule_ProvideAppResourcesFactory.create(coreModuleParam, applicationProvider, volatileResourcesProvider));
    this.audioDatabaseProviderProvider = DoubleCheck.provider(CoreAudioModule_ProvideAudioDatabaseProviderFactory.create(coreAudioModuleParam, applicationProvider));
    // The audio cache depends on app resources and the audio database provider, so it is assigned
    // after both of them.
    this.audioCacheProvider = DoubleCheck.provider(CoreAudioModule_ProvideAudioCacheFactory.create(coreAudioModuleParam, appResourcesProvider, audioDatabaseProviderProvider));
    this.okHttpClientProvider = DoubleCheck.provider(CoreNetworkModule_ProvideOkHttpClientFactory.create(coreNetworkModuleParam));
    this.userPreferencesProvider = DoubleCheck.provider(CoreModule_ProvideUserPreferencesFactory.create(coreModuleParam));
    this.audioHttpClientProvider = DoubleCheck.provider(CoreAudioModule_GetAudioHttpClientFactory.create(coreAudioModuleParam, okHttpClientProvider, userPreferencesProvider));
    this.defaultDataSourceFactoryProvider = DoubleCheck.provider(CoreAudioModule_ProvideDefaultDataSourceFactoryFactory.create(coreAudioModuleParam, applicationProvider, audioHttpClientProvider));
    this.databaseHelperProvider = DoubleCheck.provider(CoreModule_ProvideDatabaseHelperFactory.create(coreModuleParam));
    this.roomDatabaseProvider = DoubleCheck.provider(CoreModule_ProvideRoomDatabaseFactory.create(coreModuleParam, applicationProvider));
    this.storageProvider = DoubleCheck.provider(CoreModule_ProvideStorageFactory.create(coreModuleParam));
    this.audioPreferencesProvider = DoubleCheck.provider(CoreModule_ProvideAudioPreferencesFactory.create(coreModuleParam, applicationProvider));
    // Requires the room database, audio preferences, storage and audio cache providers, all of
    // which are assigned on the lines above.
    this.podcastDaoHelperProvider = DoubleCheck.provider(PodcastDaoHelper_Factory.create(roomDatabaseProvider, audioPreferencesProvider, storageProvider, audioCacheProvider));
    this.moshiBuilderProvider = DoubleCheck.provider(CoreModule_ProvideMoshiBuilderFactory.create(coreModuleParam));
    this.appPrefsProvider = DoubleCheck.provider(CoreModule_ProvideAppPrefFactory.create(coreModuleParam));
    // One shared Retrofit.Builder, configured from the OkHttp client, resources, Moshi builder and
    // app prefs. The content, cache and authentication APIs are all created from it.
    this.retrofitBuilderProvider = DoubleCheck.provider(CoreNetworkModule_ProvideRetrofitBaseFactory.create(coreNetworkModuleParam, okHttpClientProvider, appResourcesProvider, moshiBuilderProvider, appPrefsProvider));
    this.contentApiProvider = DoubleCheck.provider(CoreNetworkModule_ProvideContentApiFactory.create(coreNetworkModuleParam, retrofitBuilderProvider, appResourcesProvider));
    // Not wrapped in DoubleCheck, so each get() creates a new TeaserRepository. AudioRepository
    // and KioskRepository therefore each receive their own instance.
    this.teaserRepositoryProvider = TeaserRepository_Factory.create(contentApiProvider, appResourcesProvider, databaseHelperProvider);
    this.cacheApiProvider = DoubleCheck.provider(CoreNetworkModule_ProvideCacheApiFactory.create(coreNetworkModuleParam, retrofitBuilderProvider, appResourcesProvider));
    // Also unwrapped. Each get() builds a new AudioRepository, but the AudioPlayerHelper singleton
    // calls it only once, when that helper is first created.
    this.audioRepositoryProvider = AudioRepository_Factory.create(databaseHelperProvider, podcastDaoHelperProvider, appResourcesProvider, teaserRepositoryProvider, cacheApiProvider, audioPreferencesProvider);
    // The download manager receives the same audio database provider, cache and data source
    // factory that AudioPlayerHelper receives, so downloading and playback share one Cache
    // instance.
    this.audioDownloadManagerProvider = DoubleCheck.provider(CoreAudioModule_ProvideAudioDownloadManagerFactory.create(coreAudioModuleParam, applicationProvider, audioDatabaseProviderProvider, audioCacheProvider, defaultDataSourceFactoryProvider));
    this.audioDownloadTrackerProvider = DoubleCheck.provider(AudioDownloadTracker_Factory.create(audioDownloadManagerProvider));
    this.audioPlayerHelperProvider = DoubleCheck.provider(AudioPlayerHelper_Factory.create(audioCacheProvider, defaultDataSourceFactoryProvider, applicationProvider, audioPreferencesProvider, audioRepositoryProvider, audioDownloadTrackerProvider, roomDatabaseProvider));
    this.authenticateApiProvider = DoubleCheck.provider(CoreNetworkModule_ProvideAuthenticateApiFactory.create(coreNetworkModuleParam, retrofitBuilderProvider, appResourcesProvider));
    this.kioskRepositoryProvider = KioskRepository_Factory.create(contentApiProvider, databaseHelperProvider, teaserRepositoryProvider, appResourcesProvider);
    this.navigatorProvider = DoubleCheck.provider(CoreModule_ProvideNavigatorFactory.create(coreModuleParam, applicationProvider));
    this.authenticateManagerProvider = DoubleCheck.provider(AuthenticateManager_Factory.create(authenticateApiProvider, kioskRepositoryProvider, navigatorProvider, userPreferencesProvider, appResourcesProvider));
    // Sits at the top of the chain. Its first get() builds, or reuses, the authentication manager,
    // player helper, database, DAO helper, preferences and download tracker singletons.
    this.audioPlayerManagerProvider = DoubleCheck.provider(AudioPlayerManager_Factory.create(authenticateManagerProvider, audioPlayerHelperProvider, kioskRepositoryProvider, roomDatabaseProvider, podcastDaoHelperProvider, audioPreferencesProvider, audioDownloadTrackerProvider));
    // Unwrapped, so ViewModelFactory gets a new AudioPlayerUIViewModel on each request, built from
    // a fresh AudioRepository and the shared helper and navigator.
    this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
    // The map is sized for exactly the two entries put below. The raw Provider casts let the typed
    // view model providers be stored as providers of BaseViewModel. FloatingAudioPlayerViewModel's
    // factory takes no dependencies.
    this.viewModelClassMapProvider = MapProviderFactory.<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>builder(2)
        .put(AudioPlayerUIViewModel.class, (Provider) audioPlayerUIViewModelProvider)
        .put(FloatingAudioPlayerViewModel.class, (Provider) FloatingAudioPlayerViewModel_Factory.create())
        .build();
    // SingleCheck keeps the first ViewModelFactory it builds without DoubleCheck's locking, so
    // callers normally share one factory.
    this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(viewModelClassMapProvider));
  }

  @Override
  public AppPrefs appPrefs() {
    return appPrefsProvider.get();
  }

  @Override
  public AppResources appResources() {
    return appResourcesProvider.get();
  }

  /**
   * Returns the stored field directly instead of going through applicationProvider.
   */
  @Override
  public Application application() {
    return application;
  }

  @Override
  public AudioDownloadTracker audioDownloadTracker() {
    return audioDownloadTrackerProvider.get();
  }

  @Override
  public AudioPlayerHelper audioPlayerHelper() {
    return audioPlayerHelperProvider.get();
  }

  @Override
  public AudioPlayerManager audioPlayerManager() {
    return audioPlayerManagerProvider.get();
  }

  @Override
  public AudioPreferences audioPrefs() {
    return audioPreferencesProvider.get();
  }

  /**
   * Builds a new AudioRepository on every call, with a new TeaserRepository, while the database
   * helper, DAO helper, resources, cache API and preferences are shared singletons. The streaming,
   * download and download queue service injectors each call it, so each of those services gets its
   * own repository.
   */
  @Override
  public AudioRepository audioRepository() {
    return new AudioRepository(databaseHelperProvider.get(), podcastDaoHelperProvider.get(), appResourcesProvider.get(), createTeaserRepository(), cacheApiProvider.get(), audioPreferencesProvider.get());
  }

  @Override
  public AuthenticateManager authManager() {
    return authenticateManagerProvider.get();
  }

  @Override
  public Cache cache() {
    return audioCacheProvider.get();
  }

  @Override
  public CacheApi cacheApi() {
    return cacheApiProvider.get();
  }

  @Override
  public ContentApi contentApi() {
    return contentApiProvider.get();
  }

  @Override
  public DatabaseHelper databaseHelper() {
    return databaseHelperProvider.get();
  }

  /**
   * Sets four members on a bottom sheet that already exists. All four values are component
   * singletons, so the sheet shares them with the services injected below.
   */
  private AudioPlayerUIBottomSheet injectAudioPlayerUIBottomSheet(
      AudioPlayerUIBottomSheet instance) {
    AudioPlayerUIBottomSheet_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    AudioPlayerUIBottomSheet_MembersInjector.injectPodcastDaoHelper(instance, podcastDaoHelperProvider.get());
    AudioPlayerUIBottomSheet_MembersInjector.injectResources(instance, appResourcesProvider.get());
    AudioPlayerUIBottomSheet_MembersInjector.injectAudioPreferences(instance, audioPreferencesProvider.get());
    return instance;
  }

  /**
   * Must be called on each bottom sheet instance before it uses its injected members.
   */
  @Override
  public void inject(AudioPlayerUIBottomSheet audioPlayerDialog) {
    injectAudioPlayerUIBottomSheet(audioPlayerDialog);
  }

  @Override
  public Navigator navigator() {
    return navigatorProvider.get();
  }

  @Override
  public PodcastDaoHelper podcastDaoHelper() {
    return podcastDaoHelperProvider.get();
  }

  @Override
  public Retrofit.Builder retrofitBuilder() {
    return retrofitBuilderProvider.get();
  }

  @Override
  public UserPreferences userPrefs() {
    return userPreferencesProvider.get();
  }

  @Override
  public ViewModelProvider.Factory viewModelFactory() {
    return viewModelFactoryProvider.get();
  }

  @Override
  public VolatileResources volatileResources() {
    return volatileResourcesProvider.get();
  }

  /**
   * The kiosk repository comes from createKioskRepository, so each injected job service gets its
   * own, while the authentication manager and resources are shared.
   */
  private DownloadJobService injectDownloadJobService(DownloadJobService instance) {
    DownloadJobService_MembersInjector.injectKioskRepository(instance, createKioskRepository());
    DownloadJobService_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
    DownloadJobService_MembersInjector.injectResources(instance, appResourcesProvider.get());
    return instance;
  }

  @Override
  public void inject(DownloadJobService downloadJobService) {
    injectDownloadJobService(downloadJobService);
  }

  /**
   * Same pattern as the job service, except that no resources member is set.
   */
  private AutoDownloadReceiver injectAutoDownloadReceiver(AutoDownloadReceiver instance) {
    AutoDownloadReceiver_MembersInjector.injectKioskRepository(instance, createKioskRepository());
    AutoDownloadReceiver_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
    return instance;
  }

  @Override
  public void inject(AutoDownloadReceiver autoDownloadReceiver) {
    injectAutoDownloadReceiver(autoDownloadReceiver);
  }

  /**
   * Takes the helper and navigator singletons, but builds a new AudioRepository through
   * audioRepository().
   */
  private AudioStreamingService injectAudioStreamingService(AudioStreamingService instance) {
    AudioStreamingService_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    AudioStreamingService_MembersInjector.injectNavigator(instance, navigatorProvider.get());
    AudioStreamingService_MembersInjector.injectAudioRepository(instance, audioRepository());
    return instance;
  }

  @Override
  public void inject(AudioStreamingService audioStreamingService) {
    injectAudioStreamingService(audioStreamingService);
  }

  /**
   * Only the shared AuthenticateManager is set on this service.
   */
  private DownloadService injectDownloadService(DownloadService instance) {
    DownloadService_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
    return instance;
  }

  @Override
  public void inject(DownloadService downloadService) {
    injectDownloadService(downloadService);
  }

  /**
   * Receives the download manager singleton that also backs AudioDownloadTracker, so both see the
   * same download state.
   */
  private AudioDownloadService injectAudioDownloadService(AudioDownloadService instance) {
    AudioDownloadService_MembersInjector.injectAudioDownloadManager(instance, audioDownloadManagerProvider.get());
    AudioDownloadService_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    AudioDownloadService_MembersInjector.injectAudioRepository(instance, audioRepository());
    return instance;
  }

  @Override
  public void inject(AudioDownloadService audioDownloadService) {
    injectAudioDownloadService(audioDownloadService);
  }

  /**
   * Sets the shared room database and a new AudioRepository on the queue service.
   */
  private AudioDownloadQueueService injectAudioDownloadQueueService(
      AudioDownloadQueueService instance) {
    AudioDownloadQueueService_MembersInjector.injectVelrotorDatabase(instance, roomDatabaseProvider.get());
    AudioDownloadQueueService_MembersInjector.injectAudioRepository(instance, audioRepository());
    return instance;
  }

  @Override
  public void inject(AudioDownloadQueueService audioDownloadQueueService) {
    injectAudioDownloadQueueService(audioDownloadQueueService);
  }

  /**
   * Sets no members on the Application passed in; the body is empty.
   */
  @Override
  public void inject(Application app) {
  }

  /**
   * Collects the one required input, the Application. The three modules need no arguments, so
   * build() creates them itself.
   */
  private static final class Builder implements CoreComponent.Builder {
    private Application application;

    @Override
    public Builder application(Application app) {
      // Preconditions.checkNotNull throws a NullPointerException on null, so a null Application
      // fails at this call rather than later inside a provider.
      this.application = Preconditions.checkNotNull(app);
      return this;
    }

    @Override
    public CoreComponent build() {
      // Throws an IllegalStateException if application(...) was never called on this builder.
      Preconditions.checkBuilderRequirement(application, Application.class);
      // Each build() creates new module instances and a new component, so singletons are shared
      // only within one component and never across components built separately.
      return new DaggerCoreComponent(new CoreModule(), new CoreNetworkModule(), new CoreAudioModule(), application);
    }
  }
}
