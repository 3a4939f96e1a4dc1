package com.velrotor.reader.audio.ui

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.squareup.moshi.Moshi
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioPlayerHelper_Factory
import com.velrotor.reader.base.audio.AudioRepository_Factory
import com.velrotor.reader.base.audio.download.AudioDownloadTracker_Factory
import com.velrotor.reader.base.audio.utils.AudioPlayerManager_Factory
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.AuthenticateManager_Factory
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.freshDatabaseHelper
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.database.dao.PodcastDaoHelper_Factory
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.base.utils.storage.Storage
import com.velrotor.reader.mvvm.core.viewmodel.DialogHelper
import java.io.File
import java.net.URI
import java.time.Duration
import java.util.concurrent.Executors
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import standin.auth.AuthStandIn
import standin.content.ContentStandIn

/**
 * The audio player as the kiosk and the podcast module use it: narrated articles behind the paywall, podcast
 * episodes played, listed, queued for offline and removed, with the player's state and progress.
 */
@RunWith(RobolectricTestRunner::class)
class AudioPlayerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val folder = File("src/test/resources/content")
    private val content = ContentStandIn(URI(context.getString(R.string.url_content_api)).port, folder)
    private val auth = AuthStandIn(URI(context.getString(R.string.url_authenticate)).port, folder)
    /**
     * A named file database, not an in-memory one; main-thread queries are allowed because these
     * tests run and read on Robolectric's main thread.
     */
    private val database = Room.databaseBuilder(context, VelrotorDatabase::class.java, VelrotorDatabase.NAME).allowMainThreadQueries().build()
    private val databaseProvider = ExoDatabaseProvider(context)
    /**
     * Never evicts; a cache folder can be held by only one SimpleCache at a time, so it is
     * released in stop.
     */
    private val cache = SimpleCache(File(context.cacheDir, "audio"), NoOpCacheEvictor(), databaseProvider)
    private val upstream = DefaultDataSourceFactory(context)
    /**
     * Field initialisers run in order, so the capabilities are set before the download manager
     * below is created; the field itself only holds Unit.
     */
    private val network = context.getSystemService(ConnectivityManager::class.java).let { connectivity ->
        // the downloads wait for a validated network, which Robolectric's is not by itself
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }
    /**
     * Downloads run on their own single thread, off the main looper.
     */
    private val downloadManager = DownloadManager(context, databaseProvider, cache, upstream, Executors.newSingleThreadExecutor())
    private val helper: AudioPlayerHelper
    private val viewModel: KioskNarratedArticleViewModel
    /**
     * Each message the screens would have shown in an authentication dialog; the tests count them
     * as refusals.
     */
    private val refusals = mutableListOf<String?>()
    private val dialogs = object : DialogHelper {
        override fun showAuthenticationRequired(message: String?) {
            refusals += message
        }
    }
    private val podcastDaoHelper = PodcastDaoHelper_Factory.newInstance(database, AudioPreferences(context), Storage.getInstance(), cache)
    private val audioManager: com.velrotor.reader.base.audio.utils.AudioPlayerManager
    private val repository: com.velrotor.reader.base.audio.AudioRepository

    init {
        // Called before the DatabaseHelper.getDatabaseHelper() calls below.
        freshDatabaseHelper()
        val moshi = MoshiConverterFactory.create(Moshi.Builder().build())
        val contentRetrofit = Retrofit.Builder().baseUrl(context.getString(R.string.url_content_api)).addConverterFactory(moshi)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
        val appResources = AppResources(context, VolatileResources(context.resources))
        val audioPreferences = AudioPreferences(context)
        val contentApi = contentRetrofit.create(ContentApi::class.java)
        val teasers = TeaserRepository(contentApi, appResources, DatabaseHelper.getDatabaseHelper())
        val kiosk = KioskRepository(contentApi, DatabaseHelper.getDatabaseHelper(), teasers, appResources)
        repository = AudioRepository_Factory.newInstance(DatabaseHelper.getDatabaseHelper(), podcastDaoHelper, appResources, teasers,
            Retrofit.Builder().baseUrl(context.getString(R.string.url_cache_api)).addConverterFactory(moshi).build().create(CacheApi::class.java),
            audioPreferences)
        // The helper and the manager share this tracker, so queued downloads go through
        // downloadManager.
        val tracker = AudioDownloadTracker_Factory.newInstance(downloadManager)
        helper = AudioPlayerHelper_Factory.newInstance(cache, upstream, context, audioPreferences, repository, tracker, database)
        val authenticateManager = AuthenticateManager_Factory.newInstance(
            Retrofit.Builder().baseUrl("http://127.0.0.1/").addConverterFactory(moshi).build().create(AuthenticateApi::class.java),
            kiosk, Navigator(context), UserPreferences(), appResources)
        audioManager = AudioPlayerManager_Factory.newInstance(authenticateManager, helper, kiosk, database, podcastDaoHelper, audioPreferences, tracker)
        viewModel = KioskNarratedArticleViewModel_Factory.newInstance(repository, audioManager)
        // Refusals go to the list instead of to a dialog.
        viewModel.dialogHelper = dialogs
        // Robolectric's audio track takes a whole file at once: the player's thread runs only when runUntil steps it,
        // so that no state passes unseen between two looks
        shadowOf(helper.player.playbackLooper).pause()
    }

    @After
    fun stop() {
        // Unpaused first: releasing the player waits for its playback thread, which a held looper
        // would never run.
        shadowOf(helper.player.playbackLooper).unPause()
        helper.player.release()
        // The download manager and the cache go after the player, which reads the same cache.
        downloadManager.release()
        cache.release()
        database.close()
        content.stop()
        auth.stop()
    }

    /** Lets the coroutines and the player run, a step of the clock at a time, until the condition holds. */
    private fun runUntil(condition: () -> Boolean) {
        // Up to 1000 rounds. Each round moves the main clock 10 ms, runs what is due on the
        // player's looper and sleeps 10 ms for other threads. That gives about 10 s of main clock
        // before the final check fails with its message.
        for (i in 0 until 1000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            shadowOf(helper.player.playbackLooper).idle()
            Thread.sleep(10)
        }
        assertTrue("not reached", condition())
    }

    /**
     * The first value the stream gives a new subscriber, read blocking.
     */
    private fun state() = helper.getStateStream().blockingFirst()

    /** Calls the manager as a screen does, from the main thread's coroutines. */
    private fun onMain(call: suspend () -> Unit) {
        var done = false
        // Launched on the main dispatcher, which runs only while runUntil idles the main looper;
        // if the call throws, done stays false and runUntil fails.
        MainScope().launch { call(); done = true }
        runUntil { done }
    }

    @Test
    fun narratedArticlesPlayOnlyWhenTheIssueMayBeOpened() {
        // The catalog is expected to hold one narrated article, checked by its media id.
        viewModel.fetchAudioTracksForCatalog("hbw", 103)
        runUntil { viewModel.streamOfAdapterItems.value != null }
        val narrated: List<NarratedArticle> = viewModel.streamOfAdapterItems.value!!
        assertEquals(listOf("hbw/103/a-1"), narrated.map { it.mediaId })

        // No credentials yet: the tap is refused through the dialog helper and the player stays
        // idle.
        viewModel.onPlayPauseAudioItemClicked(narrated[0])
        runUntil { refusals.isNotEmpty() }
        assertTrue(state() is AudioPlayerHelper.AudioPlayerState.Idle)

        User.setCredentials("reader@example.org", "secret")
        // With credentials, play all starts the first article, and a second tap on it pauses it.
        // No further refusal comes, so the count stays at 1.
        viewModel.onPlayAllButtonClick(narrated)
        runUntil { state() is AudioPlayerHelper.AudioPlayerState.Playing }
        assertEquals("hbw/103/a-1", (state() as AudioPlayerHelper.AudioPlayerState.Playing).mediaId)
        viewModel.onPlayPauseAudioItemClicked(narrated[0])
        runUntil { state() is AudioPlayerHelper.AudioPlayerState.Pause }
        assertEquals(1, refusals.size)

        // the authentication service can't be reached: nothing plays, and the app goes on (an uncaught failure ends it)
        val uncaught = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught failures from the view model's coroutines land in this list; the earlier
        // handler is restored before any assertion can fail.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        auth.stop()
        viewModel.onPlayPauseAudioItemClicked(narrated[0])
        // Waits until every child coroutine of the view model's scope has finished, that is, until
        // the tap's work is over.
        runUntil { viewModel.viewModelScope.coroutineContext[Job]!!.children.none { it.isActive } }
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(listOf<Throwable>(), uncaught)
        assertTrue(state() is AudioPlayerHelper.AudioPlayerState.Pause)
    }

    @Test
    fun podcastEpisodesArePlayedQueuedAndRemoved() {
        // The last value the flow emits before it completes; the destructuring below needs at
        // least two episodes of that podcast, or it throws.
        val episodes = runBlocking { repository.getPodcasts("podcasts", "handball.json").toList().last() }.flatMap { it.episodes }
        val (first, second) = episodes.filter { it.podcastId == "hbw-talk" }

        onMain { audioManager.playAudioItem(first, AudioTrackingSource.AudioUniverse, dialogs, false) }
        // Past 200 ms, so the pause that follows has a position worth keeping.
        runUntil { state() is AudioPlayerHelper.AudioPlayerState.Playing && helper.player.currentPosition > 200 }
        // The same item again pauses it.
        onMain { audioManager.playAudioItem(first, AudioTrackingSource.AudioUniverse, dialogs, false) }
        runUntil { state() is AudioPlayerHelper.AudioPlayerState.Pause }
        val kept = podcastDaoHelper.getAllPodcasts().flatMap { it.episodes }.single { it.mediaId == first.mediaId }
        // The stored position must be past the 200 ms already seen and below one second.
        assertTrue(kept.lastKnownPositionInMillis in 201..1000)

        // Queueing adds the second episode after the first and downloads it for offline use,
        // checked through a tracker on the same download manager.
        onMain { audioManager.queueAudioItem(second, AudioTrackingSource.AudioUniverse, dialogs) }
        runUntil { helper.getQueue().size == 2 }
        assertEquals(listOf(first.mediaId, second.mediaId), helper.getQueue().map { it.mediaId })
        val tracker = AudioDownloadTracker_Factory.newInstance(downloadManager)
        runUntil { tracker.isDownloaded(second) }

        // The queue changes at once; the removal of the download is awaited.
        audioManager.removeAudioItemFromQueue(second)
        assertEquals(listOf(first.mediaId), helper.getQueue().map { it.mediaId })
        runUntil { !tracker.isDownloaded(second) }
        // No call in this test was refused.
        assertTrue(refusals.isEmpty())
    }

    @Test
    fun aSecondTapWhileLoadingPausesAndAnotherEpisodeKeepsWhereTheOneBeforeWasLeft() {
        val (first, second) = runBlocking { repository.getPodcasts("podcasts", "handball.json").toList().last() }
            .flatMap { it.episodes }.filter { it.podcastId == "hbw-talk" }

        // Not through onMain, which would wait for the call to end; the test has to look while the
        // episode is still loading.
        MainScope().launch { audioManager.playAudioItem(first, AudioTrackingSource.AudioUniverse, dialogs, false) }
        runUntil { state() is AudioPlayerHelper.AudioPlayerState.Buffering }
        // A second tap while buffering: once the player is ready, the state must be Pause, not
        // Playing.
        onMain { audioManager.playAudioItem(first, AudioTrackingSource.AudioUniverse, dialogs, false) }
        runUntil { helper.player.playbackState == com.google.android.exoplayer2.Player.STATE_READY }
        assertTrue(state() is AudioPlayerHelper.AudioPlayerState.Pause)

        // A third tap resumes playback, and the position passes 200 ms before the switch.
        onMain { audioManager.playAudioItem(first, AudioTrackingSource.AudioUniverse, dialogs, false) }
        runUntil { helper.player.currentPosition > 200 }
        onMain { audioManager.playAudioItem(second, AudioTrackingSource.AudioUniverse, dialogs, false) }
        // Read right after the switch returns, so the first episode's position must already be
        // stored.
        val kept = podcastDaoHelper.getAllPodcasts().flatMap { it.episodes }.single { it.mediaId == first.mediaId }
        assertTrue(kept.lastKnownPositionInMillis > 200)
    }
}
