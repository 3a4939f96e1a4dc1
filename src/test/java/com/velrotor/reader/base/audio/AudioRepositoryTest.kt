/*
 * Tests AudioRepository against a ContentStandIn server that serves the files under
 * src/test/resources/content, with a real Room database and an ExoPlayer SimpleCache. The init
 * block builds two Retrofit clients, the podcast DAO helper and a TeaserRepository, then hands
 * them all to the repository. The stop method tears down the server, the cache and the database
 * after each test. The first test preloads the podcasts, waits until both have landed in the
 * database, writes a listening position straight into SQL and checks that the repository's flow
 * carries that position into the freshly fetched list. The second test reads the narrated articles
 * of issue 103.
 */
package com.velrotor.reader.base.audio

import androidx.room.Room
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.squareup.moshi.Moshi
import com.velrotor.reader.PreloadAllPodcast
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.freshDatabaseHelper
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.database.dao.PodcastDaoHelper_Factory
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.base.utils.storage.Storage
import java.io.File
import java.net.URI
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import standin.content.ContentStandIn

/**
 * The podcasts of the app's audio feeds, preloaded into the Room database as the app does at its start.
 */
@RunWith(RobolectricTestRunner::class)
class AudioRepositoryTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The server listens on the port parsed from url_cache_api, so both Retrofit clients below
     * reach it through the app's own configured URLs.
     */
    private val standIn = ContentStandIn(URI(context.getString(R.string.url_cache_api)).port, File("src/test/resources/content"))
    /**
     * This is a file-backed database under the app's own name, not an in-memory one, so it must be
     * closed in stop before the next test builds it again.
     */
    private val database = Room.databaseBuilder(context, VelrotorDatabase::class.java, VelrotorDatabase.NAME).build()
    /**
     * NoOpCacheEvictor never evicts anything. A SimpleCache folder can be held by only one
     * instance at a time, which is why stop releases the cache.
     */
    private val cache = SimpleCache(File(context.cacheDir, "audio"), NoOpCacheEvictor(), ExoDatabaseProvider(context))
    private val podcasts: PodcastDaoHelper
    private val repository: AudioRepository

    init {
        val retrofit = Retrofit.Builder().baseUrl(context.getString(R.string.url_cache_api))
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build())).build()
        val appResources = AppResources(context, VolatileResources(context.resources))
        val audioPreferences = AudioPreferences(context)
        // The DAO helper shares this test's database and cache, so rows written by the repository
        // are visible through podcasts.
        podcasts = PodcastDaoHelper_Factory.newInstance(database, audioPreferences, Storage.getInstance(), cache)
        // This helper is shared by the TeaserRepository and the AudioRepository, so both read from
        // the same database.
        val helper = freshDatabaseHelper()
        // Unlike the cache client, this client adds the RxJava2 call adapter; the second test
        // consumes the result with blockingFirst.
        val content = Retrofit.Builder().baseUrl(context.getString(R.string.url_content_api))
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
        repository = AudioRepository_Factory.newInstance(helper, podcasts,
            appResources, TeaserRepository(content.create(ContentApi::class.java), appResources, helper),
            retrofit.create(CacheApi::class.java), audioPreferences)
    }

    @After
    fun stop() {
        standIn.stop()
        cache.release()
        database.close()
    }

    @Test
    fun podcastFeedsArePreloadedAndKeepTheListeningPosition() {
        // Preloading finishes in the background, which is why the loop below polls for its result
        // instead of asserting at once.
        PreloadAllPodcast.preloadAllPodcasts(repository)
        // The loop waits up to 1000 × 20 ms = 20 s for both podcasts. If they never arrive, it
        // gives up and the assertions below fail.
        for (i in 0 until 1000) {
            if (podcasts.getAllPodcasts().size == 2) break
            Thread.sleep(20)
        }
        val kept = podcasts.getAllPodcasts()
        assertEquals(listOf("EM Daily", "Handball Talk"), kept.map { it.podcast.title })
        assertEquals(listOf("hbw-talk-2", "hbw-talk-1"), kept[1].episodes.map { it.mediaId })
        assertEquals(1, kept[1].group.priority)
        assertEquals(2400L, kept[1].episodes[0].duration)

        // The SQL bypasses the DAO to pretend the listener stopped 60 000 ms into episode
        // hbw-talk-1.
        database.openHelper.writableDatabase.execSQL("UPDATE podcast_episode SET last_position = 60000 WHERE media_id = 'hbw-talk-1'")
        // toList collects every emission until the flow completes.
        val emitted = runBlocking { repository.getPodcasts("podcasts", "handball.json").toList() }
        assertEquals(2, emitted.size) // the kept podcasts, then the fetched ones
        // The second emission, which holds the fetched podcasts, still carries the position stored
        // in the database rather than resetting it.
        assertEquals(60000L, emitted[1][1].episodes.single { it.mediaId == "hbw-talk-1" }.lastKnownPositionInMillis)
    }

    @Test
    fun theReadAloudArticlesOfAnIssue() {
        // blockingFirst takes only the first emitted list.
        val narrated = repository.getTeasersWithNarratedArticles("hbw", 103).blockingFirst()
        assertEquals(listOf("hbw/103/a-1"), narrated.map { it.mediaId })
        assertEquals(3, narrated[0].page)
        // The duration is read through its own unit, whatever that unit is, and comes to 95
        // seconds.
        assertEquals(95L, narrated[0].durationUnit.toSeconds(narrated[0].duration))
        assertEquals("Ola Nordmann", narrated[0].author)
    }
}
