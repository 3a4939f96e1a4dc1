/*
 * Builds the dependency graph for this app's activities, fragments and one broadcast receiver on
 * top of a CoreComponent that supplies the shared services. The Builder collects the
 * CoreComponent, and the private constructor stores it and runs initialize. initialize wires
 * Provider wrappers into view model factories, gathers those into one map keyed by view model
 * class, and feeds that map to a single cached ViewModelFactory. Each inject method then sets
 * fields on the given instance through members injectors: the ViewModelFactory comes from that
 * cached provider, and every other service is fetched from CoreComponent with a null check. Kiosk
 * and teaser repositories are built fresh on each request instead of being cached.
 */
package com.velrotor.reader.core.di.app;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.DebugSettingsActivity;
import com.velrotor.reader.DynamicActivity;
import com.velrotor.reader.DynamicActivityViewModel;
import com.velrotor.reader.DynamicActivityViewModel_Factory;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.ForegroundBackgroundListener;
import com.velrotor.reader.ForegroundBackgroundListener_Factory;
import com.velrotor.reader.ImageGalleryActivity;
import com.velrotor.reader.SplashScreenActivity;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.VersionActivity;
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment;
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment_MembersInjector;
import com.velrotor.reader.audio.ui.KioskNarratedArticleViewModel;
import com.velrotor.reader.audio.ui.KioskNarratedArticleViewModel_Factory;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel_Factory;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel_Factory;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.AutoDownloadReceiver;
import com.velrotor.reader.base.network.AutoDownloadReceiver_MembersInjector;
import com.velrotor.reader.base.network.api.CacheApi;
import com.velrotor.reader.base.network.api.ContentApi;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.fragments.DebugSettingsFragment;
import com.velrotor.reader.fragments.DebugSettingsFragment_MembersInjector;
import com.velrotor.reader.login.StandardLoginFragment;
import com.velrotor.reader.login.StandardLoginFragmentViewModel;
import com.velrotor.reader.login.StandardLoginFragmentViewModel_Factory;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;
import com.velrotor.reader.ui.ArticlesActivity;
import com.velrotor.reader.ui.BookmarksActivity;
import com.velrotor.reader.ui.BuyFragment;
import com.velrotor.reader.ui.GridActivity;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.KioskActivity_MembersInjector;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.ui.LoginBuyActivity_MembersInjector;
import com.velrotor.reader.ui.PagesOverviewActivity;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.RssDetailActivity;
import com.velrotor.reader.ui.SectionsOverviewActivity;
import com.velrotor.reader.ui.SettingsActivity;
import com.velrotor.reader.ui.SubscriptionFragment;
import com.velrotor.reader.ui.VoucherFragment;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.ui.YoutubeOverviewActivity;
import com.velrotor.reader.ui.fragment.LibraryFragment;
import com.velrotor.reader.ui.fragment.LibraryFragment_MembersInjector;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment_MembersInjector;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment_MembersInjector;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel_Factory;
import com.velrotor.reader.ui.tracking.consent.ConsentSharedViewModel;
import com.velrotor.reader.ui.tracking.consent.ConsentSharedViewModel_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Implements GenericComponent mostly by forwarding to the wrapped CoreComponent. Only
 * ForegroundBackgroundListener and ViewModelFactory are held in caching providers here. Everything
 * else is either forwarded on each call or built anew per call, so repeated calls share instances
 * only as far as CoreComponent itself returns shared ones.
 */
public final class DaggerGenericComponent implements GenericComponent {
  /**
   * Wrapped in DoubleCheck in initialize, so foregroundBackgroundListener() returns one instance
   * for the life of this component, even when called from several threads. Its factory takes no
   * arguments, so building it needs nothing from CoreComponent.
   */
  private Provider<ForegroundBackgroundListener> foregroundBackgroundListener;

  /**
   * This field and the other CoreComponent-backed provider fields hold small wrapper objects that
   * call CoreComponent on every get(). They let the view model factories receive dependencies
   * lazily as Provider objects, so nothing is fetched while the component is being initialized.
   */
  private Provider<AudioRepository> audioRepository;

  private Provider<AudioPlayerHelper> audioPlayerHelper;

  private Provider<Navigator> navigator;

  /**
   * The view model provider fields are not wrapped in DoubleCheck or SingleCheck. Each get()
   * therefore constructs a new view model from whatever its dependency providers return at that
   * moment.
   */
  private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModel;

  private Provider<AudioPlayerManager> audioPlayerManager;

  private Provider<KioskNarratedArticleViewModel> kioskNarratedArticleViewModel;

  private Provider<DynamicActivityViewModel> dynamicActivityViewModel;

  private Provider<AuthenticateManager> authenticateManager;

  private Provider<AppResources> appResources;

  private Provider<UserPreferences> userPreferences;

  private Provider<StandardLoginFragmentViewModel> standardLoginFragmentViewModel;

  private Provider<PodcastDaoHelper> podcastDaoHelper;

  private Provider<PodcastModuleViewModel> podcastModuleViewModel;

  private Provider<ConsentSharedViewModel> consentSharedViewModel;

  /**
   * Holds seven entries keyed by view model class. The values are providers, so no view model is
   * constructed while the map is built or looked up; one is built only when an entry's get() is
   * called.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> viewModelProviders;

  /**
   * Wrapped in SingleCheck, so after the first get() the same ViewModelFactory, and with it the
   * same provider map, is handed to every activity and fragment this component injects.
   * SingleCheck does not lock, so two threads racing on the very first get() could each build one.
   */
  private Provider<ViewModelFactory> viewModelFactory;

  /**
   * Source of every external service. It is set once in the constructor and cannot be null there,
   * because the Builder refuses to build without it.
   */
  private final CoreComponent coreComponent;

  /**
   * Builds a new TeaserRepository on each call from three CoreComponent services, checking each
   * for null first. kioskRepository() and the KioskContentFragment and KioskActivity injectors all
   * call it, so each of those gets its own TeaserRepository object.
   */
  private TeaserRepository createTeaserRepository() {
    return new TeaserRepository(Preconditions.checkNotNull(coreComponent.contentApi(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(coreComponent.databaseHelper(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Entry point for creating the component; coreComponent(...) must be called on the returned
   * Builder before build(), or build() throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Forwarding accessors like this one call CoreComponent on every call and add no caching. A null
   * result becomes a NullPointerException carrying the message shown, instead of a null reaching
   * the caller.
   */
  @Override
  public AppPrefs appPrefs() {
    return Preconditions.checkNotNull(coreComponent.appPrefs(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AppResources appResources() {
    return Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Application application() {
    return Preconditions.checkNotNull(coreComponent.application(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AudioPlayerHelper audioPlayerHelper() {
    return Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AudioPlayerManager audioPlayerManager() {
    return Preconditions.checkNotNull(coreComponent.audioPlayerManager(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AudioPreferences audioPrefs() {
    return Preconditions.checkNotNull(coreComponent.audioPrefs(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AuthenticateManager authenticateManager() {
    // Reads CoreComponent's authManager(), the same source used by AuthManagerProvider and by
    // every injector here that sets an AuthenticateManager.
    return Preconditions.checkNotNull(coreComponent.authManager(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Cache cache() {
    return Preconditions.checkNotNull(coreComponent.cache(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public CacheApi cacheApi() {
    return Preconditions.checkNotNull(coreComponent.cacheApi(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public ContentApi contentApi() {
    return Preconditions.checkNotNull(coreComponent.contentApi(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public DatabaseHelper databaseHelper() {
    return Preconditions.checkNotNull(coreComponent.databaseHelper(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public ForegroundBackgroundListener foregroundBackgroundListener() {
    // Unlike the forwarding accessors, this reads the component's own DoubleCheck provider.
    // Repeated calls return one shared instance and never touch CoreComponent.
    return foregroundBackgroundListener.get();
  }

  @Override
  public void inject(VersionActivity activity) {
    // Each public inject method hands off to a private helper and drops the instance it returns;
    // the helper sets the target's fields in a fixed order.
    injectVersionActivity(activity);
  }

  @Override
  public KioskRepository kioskRepository() {
    // Constructs a new KioskRepository, with a new TeaserRepository inside it, on every call. One
    // call reaches CoreComponent six times: contentApi(), databaseHelper() and appResources()
    // twice each, once for the KioskRepository arguments and once inside createTeaserRepository.
    // Arguments are evaluated left to right, so a null contentApi() throws before any
    // TeaserRepository is built.
    return new KioskRepository(Preconditions.checkNotNull(coreComponent.contentApi(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(coreComponent.databaseHelper(), "Cannot return null from a non-@Nullable component method"), createTeaserRepository(), Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
  }

  @Override
  public Navigator navigator() {
    return Preconditions.checkNotNull(coreComponent.navigator(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public PodcastDaoHelper podcastDaoHelper() {
    return Preconditions.checkNotNull(coreComponent.podcastDaoHelper(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Retrofit.Builder retrofitBuilder() {
    // Returns whatever Retrofit.Builder CoreComponent returns. A Retrofit.Builder is mutable, so
    // if CoreComponent hands out one shared builder, settings one caller applies are seen by the
    // next.
    return Preconditions.checkNotNull(coreComponent.retrofitBuilder(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public UserPreferences userPrefs() {
    return Preconditions.checkNotNull(coreComponent.userPrefs(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public VolatileResources volatileResources() {
    return Preconditions.checkNotNull(coreComponent.volatileResources(), "Cannot return null from a non-@Nullable component method");
  }

  /**
   * Private so that only Builder.build() creates the component. The field is stored before
   * initialize runs, so it is set by the time any accessor or injector can be called; initialize
   * itself works from the parameter, which is the same reference.
   */
  private DaggerGenericComponent(CoreComponent coreComponent) {
    this.coreComponent = coreComponent;

    initialize(coreComponent);
  }

  /**
   * Order matters. Each factory's create() captures the provider objects passed to it at that
   * moment, so every wrapper provider must be assigned before the factory that takes it. Moving a
   * factory line above its inputs would hand it a null provider, and the failure would surface
   * only later, when that view model is requested. No service is fetched from CoreComponent in
   * this method; only provider objects are created.
   */
  private void initialize(final CoreComponent coreComponent) {
    this.foregroundBackgroundListener = DoubleCheck.provider(ForegroundBackgroundListener_Factory.create());
    this.audioRepository = new AudioRepositoryProvider(coreComponent);
    this.audioPlayerHelper = new AudioPlayerHelperProvider(coreComponent);
    this.navigator = new NavigatorProvider(coreComponent);
    // Each get() on this factory reads audioRepository, audioPlayerHelper and navigator through
    // their wrappers, so every new AudioPlayerUIViewModel sees CoreComponent's current results.
    this.audioPlayerUIViewModel = AudioPlayerUIViewModel_Factory.create(audioRepository, audioPlayerHelper, navigator);
    this.audioPlayerManager = new AudioPlayerManagerProvider(coreComponent);
    this.kioskNarratedArticleViewModel = KioskNarratedArticleViewModel_Factory.create(audioRepository, audioPlayerManager);
    this.dynamicActivityViewModel = DynamicActivityViewModel_Factory.create(audioPlayerManager, audioPlayerHelper);
    this.authenticateManager = new AuthManagerProvider(coreComponent);
    this.appResources = new AppResourcesProvider(coreComponent);
    this.userPreferences = new UserPreferencesProvider(coreComponent);
    this.standardLoginFragmentViewModel = StandardLoginFragmentViewModel_Factory.create(authenticateManager, appResources, userPreferences);
    this.podcastDaoHelper = new PodcastDaoHelperProvider(coreComponent);
    // PodcastModuleViewModel takes the widest set of inputs, six providers. Four of them
    // (audioRepository, audioPlayerHelper, audioPlayerManager, navigator) are shared with the
    // audio view models above, and appResources is shared with the login and consent view models,
    // so all six must already be assigned at this point.
    this.podcastModuleViewModel = PodcastModuleViewModel_Factory.create(appResources, podcastDaoHelper, audioRepository, audioPlayerHelper, audioPlayerManager, navigator);
    this.consentSharedViewModel = ConsentSharedViewModel_Factory.create(appResources);
    // builder(7) sizes the map for the seven put calls below. The raw Provider casts are needed
    // because Java generics are invariant: a Provider of a concrete view model type is not a
    // Provider<BaseViewModel<?>>. FloatingAudioPlayerViewModel's factory is created inline because
    // it takes no arguments and is used by no other entry.
    this.viewModelProviders = MapProviderFactory.<Class<? extends ViewModel>, BaseViewModel<?>>builder(7)
        .put(AudioPlayerUIViewModel.class, (Provider) audioPlayerUIViewModel)
        .put(FloatingAudioPlayerViewModel.class, (Provider) FloatingAudioPlayerViewModel_Factory.create())
        .put(KioskNarratedArticleViewModel.class, (Provider) kioskNarratedArticleViewModel)
        .put(DynamicActivityViewModel.class, (Provider) dynamicActivityViewModel)
        .put(StandardLoginFragmentViewModel.class, (Provider) standardLoginFragmentViewModel)
        .put(PodcastModuleViewModel.class, (Provider) podcastModuleViewModel)
        .put(ConsentSharedViewModel.class, (Provider) consentSharedViewModel)
        .build();
    // The factory receives the map provider rather than the map itself. The map is materialised
    // when the ViewModelFactory is first constructed, which is the first viewModelFactory.get()
    // inside any injector below.
    this.viewModelFactory = SingleCheck.provider(ViewModelFactory_Factory.create(viewModelProviders));
  }

  @Override
  public void inject(KioskGridFragment fragment) {
    // Fragment targets go to helpers that start with the BaseFragment pair (view model factory,
    // then app resources) and add fragment-specific fields afterwards.
    injectKioskGridFragment(fragment);
  }

  @Override
  public void inject(KioskNarratedArticleFragment fragment) {
    injectKioskNarratedArticleFragment(fragment);
  }

  @Override
  public void inject(KioskContentFragment fragment) {
    injectKioskContentFragment(fragment);
  }

  @Override
  public void inject(SubscriptionFragment fragment) {
    injectSubscriptionFragment(fragment);
  }

  @Override
  public void inject(StandardLoginFragment fragment) {
    injectStandardLoginFragment(fragment);
  }

  @Override
  public void inject(DebugSettingsFragment fragment) {
    // DebugSettingsFragment is the one fragment here whose helper skips the BaseFragment fields.
    injectDebugSettingsFragment(fragment);
  }

  @Override
  public void inject(BuyFragment fragment) {
    injectBuyFragment(fragment);
  }

  @Override
  public void inject(VoucherFragment fragment) {
    injectVoucherFragment(fragment);
  }

  @Override
  public void inject(LibraryFragment fragment) {
    injectLibraryFragment(fragment);
  }

  @Override
  public void inject(AutoDownloadReceiver receiver) {
    // AutoDownloadReceiver is the only non-UI target. Its helper sets no ViewModelFactory and no
    // app resources.
    injectAutoDownloadReceiver(receiver);
  }

  @Override
  public void inject(DebugSettingsActivity activity) {
    injectDebugSettingsActivity(activity);
  }

  @Override
  public void inject(DynamicArticleActivity activity) {
    injectDynamicArticleActivity(activity);
  }

  @Override
  public void inject(ImageGalleryActivity activity) {
    injectImageGalleryActivity(activity);
  }

  @Override
  public void inject(GridActivity activity) {
    injectGridActivity(activity);
  }

  @Override
  public void inject(RssDetailActivity activity) {
    injectRssDetailActivity(activity);
  }

  @Override
  public void inject(LibraryActivity activity) {
    injectLibraryActivity(activity);
  }

  @Override
  public void inject(ArticlesActivity activity) {
    injectArticlesActivity(activity);
  }

  private VersionActivity injectVersionActivity(VersionActivity instance) {
    // Every BaseKtActivity helper sets the same four fields in this order: view model factory, app
    // resources, audio player helper, audio repository. If CoreComponent returns null partway
    // through, the null check throws and leaves earlier fields set and later ones unset.
    // Activity-specific fields, where there are any, come after these four.
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @Override
  public void inject(PagesOverviewActivity activity) {
    injectPagesOverviewActivity(activity);
  }

  @Override
  public void inject(BookmarksActivity activity) {
    injectBookmarksActivity(activity);
  }

  @Override
  public void inject(RssActivity activity) {
    injectRssActivity(activity);
  }

  @Override
  public void inject(ArchiveSearchActivity activity) {
    injectArchiveSearchActivity(activity);
  }

  private KioskGridFragment injectKioskGridFragment(KioskGridFragment instance) {
    // The first fragment injection of the component's life also triggers the one-time creation of
    // the ViewModelFactory and its provider map here.
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    // kioskRepository() builds a new repository for each injection, so two KioskGridFragment
    // instances never share one KioskRepository.
    KioskGridFragment_MembersInjector.injectKioskRepository(instance, kioskRepository());
    return instance;
  }

  @Override
  public void inject(WebActivity activity) {
    injectWebActivity(activity);
  }

  @Override
  public void inject(YoutubeOverviewActivity activity) {
    injectYoutubeOverviewActivity(activity);
  }

  @Override
  public void inject(SectionsOverviewActivity activity) {
    injectSectionsOverviewActivity(activity);
  }

  private KioskNarratedArticleFragment injectKioskNarratedArticleFragment(
      KioskNarratedArticleFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    // Beyond the BaseFragment pair, this fragment takes AudioPlayerHelper directly from
    // CoreComponent rather than through the provider wrapper used by the view model factories.
    KioskNarratedArticleFragment_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @Override
  public void inject(SettingsActivity activity) {
    injectSettingsActivity(activity);
  }

  @Override
  public void inject(SpreadActivity activity) {
    injectSpreadActivity(activity);
  }

  @Override
  public void inject(KioskActivity activity) {
    injectKioskActivity(activity);
  }

  private KioskContentFragment injectKioskContentFragment(KioskContentFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    // Uses createTeaserRepository rather than kioskRepository(), so this fragment gets only a
    // TeaserRepository, built fresh for this injection.
    KioskContentFragment_MembersInjector.injectTeaserRepository(instance, createTeaserRepository());
    return instance;
  }

  @Override
  public void inject(SplashScreenActivity activity) {
    injectSplashScreenActivity(activity);
  }

  @Override
  public void inject(LoginBuyActivity activity) {
    injectLoginBuyActivity(activity);
  }

  @Override
  public void inject(DynamicActivity activity) {
    injectDynamicActivity(activity);
  }

  private SubscriptionFragment injectSubscriptionFragment(SubscriptionFragment instance) {
    // The subscription, login, buy and voucher helpers set nothing beyond the BaseFragment view
    // model factory and app resources.
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private StandardLoginFragment injectStandardLoginFragment(StandardLoginFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private DebugSettingsFragment injectDebugSettingsFragment(DebugSettingsFragment instance) {
    // Does not use BaseFragment_MembersInjector, so this fragment gets neither a ViewModelFactory
    // nor AppResources. It receives VolatileResources through injectRes, then AppPrefs, then
    // AuthenticateManager; a null VolatileResources throws before either of the others is set.
    DebugSettingsFragment_MembersInjector.injectRes(instance, Preconditions.checkNotNull(coreComponent.volatileResources(), "Cannot return null from a non-@Nullable component method"));
    DebugSettingsFragment_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNull(coreComponent.appPrefs(), "Cannot return null from a non-@Nullable component method"));
    DebugSettingsFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNull(coreComponent.authManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private BuyFragment injectBuyFragment(BuyFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private VoucherFragment injectVoucherFragment(VoucherFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private LibraryFragment injectLibraryFragment(LibraryFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    // LibraryFragment adds the AuthenticateManager after the BaseFragment pair, taken from the
    // same authManager() source as the other AuthenticateManager fields.
    LibraryFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNull(coreComponent.authManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private AutoDownloadReceiver injectAutoDownloadReceiver(AutoDownloadReceiver instance) {
    // The receiver gets a fresh KioskRepository, which alone costs six CoreComponent lookups, and
    // then the AuthenticateManager. If kioskRepository() throws on a null service, the
    // AuthenticateManager is never set.
    AutoDownloadReceiver_MembersInjector.injectKioskRepository(instance, kioskRepository());
    AutoDownloadReceiver_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNull(coreComponent.authManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private DebugSettingsActivity injectDebugSettingsActivity(DebugSettingsActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private DynamicArticleActivity injectDynamicArticleActivity(DynamicArticleActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ImageGalleryActivity injectImageGalleryActivity(ImageGalleryActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private GridActivity injectGridActivity(GridActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private RssDetailActivity injectRssDetailActivity(RssDetailActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private LibraryActivity injectLibraryActivity(LibraryActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ArticlesActivity injectArticlesActivity(ArticlesActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private PagesOverviewActivity injectPagesOverviewActivity(PagesOverviewActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private BookmarksActivity injectBookmarksActivity(BookmarksActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private RssActivity injectRssActivity(RssActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ArchiveSearchActivity injectArchiveSearchActivity(ArchiveSearchActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private WebActivity injectWebActivity(WebActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private YoutubeOverviewActivity injectYoutubeOverviewActivity(YoutubeOverviewActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private SectionsOverviewActivity injectSectionsOverviewActivity(SectionsOverviewActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private SpreadActivity injectSpreadActivity(SpreadActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private KioskActivity injectKioskActivity(KioskActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    // After the base four, KioskActivity gets a new TeaserRepository and then its own
    // AudioRepository field through KioskActivity_MembersInjector. The two audio repository
    // assignments each call coreComponent.audioRepository() separately, so they hold the same
    // object only if CoreComponent returns the same instance each time.
    KioskActivity_MembersInjector.injectTeaserRepository(instance, createTeaserRepository());
    KioskActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private SplashScreenActivity injectSplashScreenActivity(SplashScreenActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private LoginBuyActivity injectLoginBuyActivity(LoginBuyActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    // LoginBuyActivity is the one activity that also receives an AuthenticateManager; it is set
    // last, after the four base fields.
    LoginBuyActivity_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNull(coreComponent.authManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private DynamicActivity injectDynamicActivity(DynamicActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Collects the single required input. build() can be called more than once, and each call yields
   * a separate component with its own ViewModelFactory and ForegroundBackgroundListener caches
   * around the same CoreComponent.
   */
  public static final class Builder {
    private CoreComponent coreComponent;

    private Builder() {
    }

    public GenericComponent build() {
      // Throws IllegalStateException naming CoreComponent when coreComponent(...) was never
      // called, so no component can exist with a null coreComponent.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerGenericComponent(coreComponent);
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      // Rejects null immediately with NullPointerException. A second call replaces the stored
      // value, so the last value set before build() wins.
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }
  }

  /**
   * Wraps one CoreComponent accessor as a Provider so the factories can defer the lookup until
   * get(). It caches nothing and repeats the null check on every get(). It feeds the
   * AudioPlayerUI, KioskNarratedArticle and PodcastModule view models.
   */
  private static class AudioRepositoryProvider implements Provider<AudioRepository> {
    private final CoreComponent coreComponent;

    AudioRepositoryProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AudioRepository get() {
      return Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Deferred lookup of AudioPlayerHelper for the AudioPlayerUI, DynamicActivity and PodcastModule
   * view models. The injectors call CoreComponent directly instead of going through this wrapper.
   */
  private static class AudioPlayerHelperProvider implements Provider<AudioPlayerHelper> {
    private final CoreComponent coreComponent;

    AudioPlayerHelperProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AudioPlayerHelper get() {
      return Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Deferred lookup of Navigator, used only by the AudioPlayerUI and PodcastModule view model
   * factories.
   */
  private static class NavigatorProvider implements Provider<Navigator> {
    private final CoreComponent coreComponent;

    NavigatorProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public Navigator get() {
      return Preconditions.checkNotNull(coreComponent.navigator(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Deferred lookup of AudioPlayerManager for the KioskNarratedArticle, DynamicActivity and
   * PodcastModule view models. Each get() asks CoreComponent again.
   */
  private static class AudioPlayerManagerProvider implements Provider<AudioPlayerManager> {
    private final CoreComponent coreComponent;

    AudioPlayerManagerProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AudioPlayerManager get() {
      return Preconditions.checkNotNull(coreComponent.audioPlayerManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Calls CoreComponent's authManager() on each get(); only the StandardLoginFragmentViewModel
   * factory receives this provider.
   */
  private static class AuthManagerProvider implements Provider<AuthenticateManager> {
    private final CoreComponent coreComponent;

    AuthManagerProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AuthenticateManager get() {
      return Preconditions.checkNotNull(coreComponent.authManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Feeds the StandardLoginFragment, PodcastModule and ConsentShared view model factories. The
   * injectors set AppResources fields by calling CoreComponent themselves, not through this
   * wrapper.
   */
  private static class AppResourcesProvider implements Provider<AppResources> {
    private final CoreComponent coreComponent;

    AppResourcesProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AppResources get() {
      return Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Reads CoreComponent's userPrefs() on each get(); only the StandardLoginFragmentViewModel
   * factory uses it.
   */
  private static class UserPreferencesProvider implements Provider<UserPreferences> {
    private final CoreComponent coreComponent;

    UserPreferencesProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public UserPreferences get() {
      return Preconditions.checkNotNull(coreComponent.userPrefs(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Deferred lookup of PodcastDaoHelper, used only by the PodcastModuleViewModel factory. A null
   * from CoreComponent surfaces only when that view model is requested, not when the component is
   * built.
   */
  private static class PodcastDaoHelperProvider implements Provider<PodcastDaoHelper> {
    private final CoreComponent coreComponent;

    PodcastDaoHelperProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public PodcastDaoHelper get() {
      return Preconditions.checkNotNull(coreComponent.podcastDaoHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
