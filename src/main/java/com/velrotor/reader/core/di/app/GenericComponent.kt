/*
 * Declares the app-level Dagger graph, built on top of CoreComponent. Dagger generates
 * DaggerGenericComponent from this interface, and its bindings come from CoreComponent's exposed
 * methods and from the two installed modules. The provision methods re-expose selected objects so
 * that holders of this component, or components depending on it, can reach them. The inject
 * methods fill the @Inject members of the listed activities, fragments and receiver.
 */
package com.velrotor.reader.core.di.app

import android.app.Application
import com.google.android.exoplayer2.upstream.cache.Cache
import com.velrotor.reader.ArchiveSearchActivity
import com.velrotor.reader.DebugSettingsActivity
import com.velrotor.reader.DynamicActivity
import com.velrotor.reader.DynamicArticleActivity
import com.velrotor.reader.ForegroundBackgroundListener
import com.velrotor.reader.ImageGalleryActivity
import com.velrotor.reader.SplashScreenActivity
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.VersionActivity
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.di.CoreComponent
import com.velrotor.reader.base.di.factory.ViewModelFactoryModule
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.AutoDownloadReceiver
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.fragments.DebugSettingsFragment
import com.velrotor.reader.login.StandardLoginFragment
import com.velrotor.reader.ui.ArticlesActivity
import com.velrotor.reader.ui.BookmarksActivity
import com.velrotor.reader.ui.BuyFragment
import com.velrotor.reader.ui.GridActivity
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.LibraryActivity
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.PagesOverviewActivity
import com.velrotor.reader.ui.RssActivity
import com.velrotor.reader.ui.RssDetailActivity
import com.velrotor.reader.ui.SectionsOverviewActivity
import com.velrotor.reader.ui.SettingsActivity
import com.velrotor.reader.ui.SubscriptionFragment
import com.velrotor.reader.ui.VoucherFragment
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.ui.YoutubeOverviewActivity
import com.velrotor.reader.ui.fragment.LibraryFragment
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment
import dagger.Component
import kotlinx.coroutines.ExperimentalCoroutinesApi
import retrofit2.Retrofit

@GenericScope
@Component(
        dependencies = [CoreComponent::class],
        modules = [GenericViewModelModule::class, ViewModelFactoryModule::class]
)
interface GenericComponent {

    fun application(): Application


    /**
     * Each provision method fails compilation if no binding for its return type can be reached,
     * and whether a call returns a shared instance depends on that binding's scope.
     */
    fun contentApi(): ContentApi

    fun cacheApi(): CacheApi

    fun userPrefs(): UserPreferences

    fun appPrefs(): AppPrefs

    fun audioPrefs(): AudioPreferences

    fun appResources(): AppResources
   
    fun navigator(): Navigator

    fun authenticateManager(): AuthenticateManager

    fun databaseHelper(): DatabaseHelper

    fun podcastDaoHelper(): PodcastDaoHelper

    fun audioPlayerManager(): AudioPlayerManager

    fun audioPlayerHelper(): AudioPlayerHelper

    fun cache(): Cache

    fun volatileResources(): VolatileResources

    fun kioskRepository(): KioskRepository

    fun retrofitBuilder(): Retrofit.Builder

    /**
     * The opt-in marker makes every caller of this method either opt in to
     * ExperimentalCoroutinesApi or carry the marker itself.
     */
    @ExperimentalCoroutinesApi
    fun foregroundBackgroundListener(): ForegroundBackgroundListener
   
    /**
     * Members injection uses the declared parameter type, so passing a subclass fills only the
     * fields visible to this exact type; a new screen needs its own overload.
     */
    fun inject(webActivity: WebActivity)
    fun inject(gridActivity: GridActivity)
    fun inject(sectionsOverviewActivity: SectionsOverviewActivity)

    fun inject(dynamicActivity: DynamicActivity)
    fun inject(dynamicArticleActivity: DynamicArticleActivity)
    fun inject(spreadActivity: SpreadActivity)
    fun inject(kioskActivity: KioskActivity)
    fun inject(libraryActivity: LibraryActivity)
    fun inject(buyFragment: BuyFragment)
    fun inject(pagesOverviewActivity: PagesOverviewActivity)
    fun inject(libraryFragment: LibraryFragment)
    fun inject(splashScreen: SplashScreenActivity)
    fun inject(articlesActivity: ArticlesActivity)
    fun inject(imageGalleryActivity: ImageGalleryActivity)
    fun inject(settingsActivity: SettingsActivity)
    fun inject(loginBuyActivity: LoginBuyActivity)
    fun inject(voucherFragment: VoucherFragment)
    fun inject(bookmarksActivity: BookmarksActivity)
    fun inject(subscriptionFragment: SubscriptionFragment)
    fun inject(rssActivity: RssActivity)
    fun inject(rssDetailActivity: RssDetailActivity)
    fun inject(archiveSearchActivity: ArchiveSearchActivity)
    fun inject(standardLoginFragment: StandardLoginFragment)
    fun inject(versionActivity: VersionActivity)
    /**
     * Dagger does not create receivers, activities or fragments, so each target listed here must
     * call its inject method itself.
     */
    fun inject(autoDownloadReceiver: AutoDownloadReceiver)
    fun inject(debugSettingsActivity: DebugSettingsActivity)
    fun inject(debugSettingsFragment: DebugSettingsFragment)
    fun inject(youtubeOverviewActivity: YoutubeOverviewActivity)
    fun inject(kioskGridFragment: KioskGridFragment)
    fun inject(kioskContentFragment: KioskContentFragment)
    /**
     * Injected fields stay empty until inject runs, so each target must call it before reading
     * them.
     */
    fun inject(kioskNarratedArticleFragment: KioskNarratedArticleFragment)
}
