/*
 * Builds the audio feature's object graph on top of a CoreComponent, which the builder requires.
 * initialize turns each needed CoreComponent accessor into a provider and combines those into
 * view-model factories. It registers five of these factories in a class-keyed map and wraps a
 * ViewModelFactory over that map in a single-check cache. The inject methods then fill three
 * activities and three fragments: the cached factory comes from its provider, and every other
 * dependency is read straight from CoreComponent with a null check. The private constructor runs
 * initialize, so it always finishes before any inject call.
 */
package com.velrotor.reader.audio.universe.di;

import androidx.lifecycle.ViewModel;

import com.velrotor.reader.audio.universe.AudioUniverseActivity;
import com.velrotor.reader.audio.universe.AudioUniverseActivity_MembersInjector;
import com.velrotor.reader.audio.universe.AudioUniverseFragment;
import com.velrotor.reader.audio.universe.AudioUniverseViewModel;
import com.velrotor.reader.audio.universe.AudioUniverseViewModel_Factory;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewFragment;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewViewModel;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewViewModel_Factory;
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity;
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment;
import com.velrotor.reader.audio.universe.queue.AudioQueueViewModel;
import com.velrotor.reader.audio.universe.queue.AudioQueueViewModel_Factory;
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
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;

import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;

import javax.inject.Provider;

/**
 * The raw and unchecked casts are needed because the view-model map holds
 * Provider<BaseViewModel<?>> values, while each factory is typed to its concrete view model.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerAudioComponent implements AudioComponent {
  // Each provider field is assigned once in initialize and only read afterwards. They are not
  // final because they are assigned in a method rather than in the constructor body.
  private Provider<AudioRepository> audioRepositoryProvider;

  private Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private Provider<Navigator> navigatorProvider;

  private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

  private Provider<AudioPreferences> audioPrefsProvider;

  private Provider<AppResources> appResourcesProvider;

  private Provider<AudioUniverseViewModel> audioUniverseViewModelProvider;

  private Provider<AudioPlayerManager> audioPlayerManagerProvider;

  private Provider<PodcastDaoHelper> podcastDaoHelperProvider;

  private Provider<PodcastOverviewViewModel> podcastOverviewViewModelProvider;

  private Provider<AudioQueueViewModel> audioQueueViewModelProvider;

  // Maps each view-model class to the provider that creates it; it holds five entries and is
  // handed to the ViewModelFactory.
  private Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> mapOfClassOfAndProviderOfBaseViewModelOfProvider;

  // Wrapped in SingleCheck, so once its first get() returns, every later inject call in this
  // component reuses that same ViewModelFactory.
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  // Kept for the inject methods, which call its accessors directly instead of going through the
  // provider fields.
  private final CoreComponent coreComponent;

  // Private so that instances come only from Builder.build, which has already checked that the
  // parent component is set.
  private DaggerAudioComponent(CoreComponent coreComponentParam) {
    this.coreComponent = coreComponentParam;
    initialize(coreComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  // Order matters here because each factory captures the provider objects it is given. The
  // CoreComponent-backed providers must therefore be assigned before the factories that use them;
  // a factory created earlier would hold null and throw on its first get().
  @SuppressWarnings("unchecked")
  private void initialize(final CoreComponent coreComponentParam) {
    this.audioRepositoryProvider = new com_velrotor_reader_base_di_CoreComponent_audioRepository(coreComponentParam);
    this.audioPlayerHelperProvider = new com_velrotor_reader_base_di_CoreComponent_audioPlayerHelper(coreComponentParam);
    this.navigatorProvider = new com_velrotor_reader_base_di_CoreComponent_navigator(coreComponentParam);
    // Shares the repository, helper and navigator providers with the other view models, so all of
    // them resolve through the same CoreComponent accessors.
    this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
    this.audioPrefsProvider = new com_velrotor_reader_base_di_CoreComponent_audioPrefs(coreComponentParam);
    this.appResourcesProvider = new com_velrotor_reader_base_di_CoreComponent_appResources(coreComponentParam);
    this.audioUniverseViewModelProvider = AudioUniverseViewModel_Factory.create(audioRepositoryProvider, audioPrefsProvider, appResourcesProvider, navigatorProvider);
    this.audioPlayerManagerProvider = new com_velrotor_reader_base_di_CoreComponent_audioPlayerManager(coreComponentParam);
    this.podcastDaoHelperProvider = new com_velrotor_reader_base_di_CoreComponent_podcastDaoHelper(coreComponentParam);
    // Takes six providers. Among them is the player manager, which only this view model and the
    // queue view model use, and the podcast DAO helper, which only this one uses.
    this.podcastOverviewViewModelProvider = PodcastOverviewViewModel_Factory.create(appResourcesProvider, audioPlayerManagerProvider, audioPlayerHelperProvider, podcastDaoHelperProvider, navigatorProvider, audioPrefsProvider);
    this.audioQueueViewModelProvider = AudioQueueViewModel_Factory.create(appResourcesProvider, audioPrefsProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider);
    // The builder is sized for five entries, matching the five put calls. Each value is cast to a
    // raw Provider to fit the map's BaseViewModel<?> value type.
    // FloatingAudioPlayerViewModel_Factory.create() takes no providers, so that view model needs
    // nothing from CoreComponent. Adding a view model means a new put here and, to keep the hint
    // accurate, a larger size.
    this.mapOfClassOfAndProviderOfBaseViewModelOfProvider = MapProviderFactory.<Class<? extends ViewModel>, BaseViewModel<?>>builder(5).put(AudioPlayerUIViewModel.class, (Provider) audioPlayerUIViewModelProvider).put(FloatingAudioPlayerViewModel.class, (Provider) FloatingAudioPlayerViewModel_Factory.create()).put(AudioUniverseViewModel.class, (Provider) audioUniverseViewModelProvider).put(PodcastOverviewViewModel.class, (Provider) podcastOverviewViewModelProvider).put(AudioQueueViewModel.class, (Provider) audioQueueViewModelProvider).build();
    // SingleCheck caches the first ViewModelFactory it creates, without locking, so the map and
    // its providers are handed over once and then reused.
    this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfBaseViewModelOfProvider));
  }

  // Each public inject overload delegates to a private helper that fills the instance and returns
  // it.
  @Override
  public void inject(AudioUniverseActivity activity) {
    injectAudioUniverseActivity(activity);
  }

  @Override
  public void inject(PodcastOverviewActivity activity) {
    injectPodcastOverviewActivity(activity);
  }

  @Override
  public void inject(AudioQueueActivity activity) {
    injectAudioQueueActivity(activity);
  }

  @Override
  public void inject(AudioUniverseFragment fragment) {
    injectAudioUniverseFragment(fragment);
  }

  @Override
  public void inject(PodcastOverviewFragment fragment) {
    injectPodcastOverviewFragment(fragment);
  }

  @Override
  public void inject(AudioQueueFragment fragment) {
    injectAudioQueueFragment(fragment);
  }

  // Matches AudioUniverseActivity_MembersInjector field for field, but reads each dependency from
  // CoreComponent at call time instead of through the provider fields. The one exception is the
  // view-model factory, which comes from the cached provider. A null from any accessor throws
  // NullPointerException with the given message and leaves the later fields unset.
  private AudioUniverseActivity injectAudioUniverseActivity(AudioUniverseActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    // Only this activity receives a navigator; the other two activities get just the four base
    // fields.
    AudioUniverseActivity_MembersInjector.injectNavigator(instance, Preconditions.checkNotNull(coreComponent.navigator(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private PodcastOverviewActivity injectPodcastOverviewActivity(PodcastOverviewActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private AudioQueueActivity injectAudioQueueActivity(AudioQueueActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  // Fragments get only the view-model factory and the app resources, matching
  // AudioUniverseFragment_MembersInjector.
  private AudioUniverseFragment injectAudioUniverseFragment(AudioUniverseFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private PodcastOverviewFragment injectPodcastOverviewFragment(PodcastOverviewFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private AudioQueueFragment injectAudioQueueFragment(AudioQueueFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  // Collects the one required dependency. build may be called more than once; each call creates a
  // separate component with its own providers and its own cached ViewModelFactory.
  public static final class Builder {
    private CoreComponent coreComponent;

    private Builder() {
    }

    /**
     * Rejects null at once with NullPointerException; calling it again replaces the stored parent.
     */
    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    /**
     * If coreComponent was never set, checkBuilderRequirement throws IllegalStateException for
     * CoreComponent.class.
     */
    public AudioComponent build() {
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerAudioComponent(coreComponent);
    }
  }

  // Adapts one CoreComponent accessor into a Provider. Each get() calls the accessor again and
  // caches nothing, so any sharing of the returned object is up to CoreComponent. The six classes
  // below follow the same pattern for the other accessors.
  private static class com_velrotor_reader_base_di_CoreComponent_audioPlayerManager implements Provider<AudioPlayerManager> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_audioPlayerManager(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AudioPlayerManager get() {
      // A null from the accessor surfaces here as NullPointerException the first time a dependent
      // view model is created, not when the component is built.
      return Preconditions.checkNotNull(coreComponent.audioPlayerManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_podcastDaoHelper implements Provider<PodcastDaoHelper> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_podcastDaoHelper(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public PodcastDaoHelper get() {
      // Consumed only by the podcast overview view-model factory.
      return Preconditions.checkNotNull(coreComponent.podcastDaoHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_navigator implements Provider<Navigator> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_navigator(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public Navigator get() {
      // Used by three view-model factories; the activity injection reads navigator() directly, not
      // through this class.
      return Preconditions.checkNotNull(coreComponent.navigator(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_audioRepository implements Provider<AudioRepository> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_audioRepository(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AudioRepository get() {
      return Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_audioPlayerHelper implements Provider<AudioPlayerHelper> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_audioPlayerHelper(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AudioPlayerHelper get() {
      return Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_appResources implements Provider<AppResources> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_appResources(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AppResources get() {
      // Three view-model factories use this provider, while all six inject methods call
      // appResources() directly.
      return Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_audioPrefs implements Provider<AudioPreferences> {
    private final CoreComponent coreComponent;

    com_velrotor_reader_base_di_CoreComponent_audioPrefs(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AudioPreferences get() {
      // Backs audioPrefsProvider, which feeds three view-model factories as their AudioPreferences
      // argument.
      return Preconditions.checkNotNull(coreComponent.audioPrefs(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
