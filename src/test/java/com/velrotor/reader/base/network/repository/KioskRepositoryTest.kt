/*
 * Builds TeaserRepository and KioskRepository by hand. Both use a Retrofit ContentApi aimed at
 * url_content_api, the database from freshDatabaseHelper, and AppResources. A ContentStandIn is
 * created on that URL's port, over a temporary copy of the content fixtures. The tests query issue
 * lists, tiles and single issues. They then rewrite teaser JSON in the copy to check how teaser
 * versions are stored, and how an update replaces teasers and renews a saved issue's articles.
 * Each test instance gets its own copy, which stop deletes after the test.
 */
package com.velrotor.reader.base.network.repository

import com.squareup.moshi.Moshi
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.freshDatabaseHelper
import com.velrotor.reader.base.model.AbstractCatalogData
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.utils.storage.Storage
import com.velrotor.reader.model.network.UpdateTeasersAndCatalogTask
import com.velrotor.reader.base.network.ApiDateDirections
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.utils.VolatileResources
import java.io.File
import java.net.URI
import kotlin.io.path.createTempDirectory
import no.handballwoche.areader.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import standin.content.ContentStandIn

/**
 * The kiosk's issue lists and an issue's teasers, from the content stand-in at the configured address.
 */
@RunWith(RobolectricTestRunner::class)
class KioskRepositoryTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each instance copies src/test/resources/content into a new temp directory, so the tests can
     * rewrite served files without changing the fixtures.
     */
    private val content: File = createTempDirectory().toFile().also { File("src/test/resources/content").copyRecursively(it, true) }
    private val standIn: ContentStandIn
    private val database: DatabaseHelper
    private val teaserRepository: TeaserRepository
    private val kioskRepository: KioskRepository

    /**
     * ContextHolder is set before the database and AppResources are created. The server takes its
     * port from the same URL that Retrofit uses as its base, so the API calls reach it.
     */
    init {
        ContextHolder.instance = ContextHolder(context)
        // Called before DatabaseHelper.getDatabaseHelper(), which returns the helper that the test
        // and both repositories share.
        freshDatabaseHelper()
        val baseUrl = context.getString(R.string.url_content_api)
        standIn = ContentStandIn(URI(baseUrl).port, content)
        val contentApi = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(ContentApi::class.java)
        val appResources = AppResources(context, VolatileResources(context.resources))
        database = DatabaseHelper.getDatabaseHelper()
        // TeaserRepository is built first because KioskRepository takes it as a dependency.
        teaserRepository = TeaserRepository_Factory.newInstance(contentApi, appResources, database)
        kioskRepository = KioskRepository_Factory.newInstance(contentApi, database, teaserRepository, appResources)
    }

    @After
    fun stop() {
        // Shuts down the server and removes the temp copy after each test, so no state carries
        // over.
        standIn.stop()
        content.deleteRecursively()
    }

    /**
     * Blocks on the Single and reduces the result to its catalog numbers, in the order the
     * repository returns them.
     */
    private fun catalogs(single: io.reactivex.Single<com.velrotor.reader.base.model.ProvisionalKt>) =
        single.blockingGet().provisionalItems.map { it.catalog }

    @Test
    fun issuesOfAKiosk() {
        val titles = arrayOf("hbw/12", "hbw/13")
        // The order is the repository's, not sorted: the two titles together give catalogs 103,
        // 201 and 102.
        assertEquals(listOf(103, 201, 102), catalogs(kioskRepository.getProvisionals(titles, "tomorrow", 3)))
        // With the PAST direction and a last argument of 1, only catalog 101 comes back. The
        // FUTURE call below with 0 returns four catalogs, starting at 102.
        assertEquals(listOf(101), catalogs(kioskRepository.getProvisionals(titles, "2021-10-17", 14, ApiDateDirections.PAST.direction, 1)))
        assertEquals(listOf(102, 201, 103, 104),
            catalogs(kioskRepository.getProvisionals(titles, "2021-10-17", 14, ApiDateDirections.FUTURE.direction, 0)))

        // Related issues for the tag em come back in descending catalog order: 104, 103, 102.
        assertEquals(listOf(104, 103, 102), catalogs(kioskRepository.getRelated(titles, "em", null, null)))
        // Two comma-separated tags combined with "and" narrow the result to the single catalog
        // 102.
        assertEquals(listOf(102), catalogs(kioskRepository.getRelated(titles, arrayOf(), "handball,em", null, "and", 5)))
        assertEquals(listOf(900), catalogs(kioskRepository.getDemoProvisional("hbw/12")))

        // A title with no issue on the server (hbw/99) still gets its tile, but with a null
        // provisional. The found one is marked isFromTitles.
        val tiles = kioskRepository.getTiles(listOf("hbw/13", "hbw/99")).blockingGet().titles
        assertEquals(201, tiles[0].provisional!!.catalog)
        assertTrue(tiles[0].provisional!!.isFromTitles)
        assertNull(tiles[1].provisional)

        val single = kioskRepository.getSingleProvisional("hbw", 102).blockingGet().provisionalItems.single()
        assertEquals("2021-10-17", single.publicationDate)
        assertEquals(1600, single.frontPages[0].findImageWithHighestResolution()!!.height)
        // An unknown catalog reaches the caller as Retrofit's HttpException with code 404, not as
        // an empty list.
        val unknown = runCatching { kioskRepository.getSingleProvisional("hbw", 555).blockingGet() }.exceptionOrNull()
        assertEquals(404, (unknown as HttpException).code())
    }

    @Test
    fun teasersAreKeptAndUpdated() {
        // The first fetch stores the served teaser version, 2, in the database, next to the
        // teasers a-1 and a-2.
        val teasers = teaserRepository.getTeasers("hbw", 103).blockingGet()
        assertEquals(listOf("a-1", "a-2"), teasers.map { it.refID })
        assertEquals(2, database.getArticleTeaserVersion("hbw", 103))
        assertEquals(listOf("a-2"), getTeasersByCategory(teasers, "league").map { it.refID })

        // Replaces the served file with version 3 and a single teaser, a-3.
        File(content, "teasers/hbw/103.json").writeText("""{"version":3,"teasers":[
            {"customer":"hbw","catalog":103,"ref_id":"a-3","title":"Late news","category":"em","page":1}]}""")
        // A plain getTeasers still returns the stored a-1 and a-2, so a newer version on the
        // server is not picked up by a normal fetch.
        assertEquals(listOf("a-1", "a-2"), teaserRepository.getTeasers("hbw", 103).blockingGet().map { it.refID })
        // Given the known version 2, checkForTeaserUpdates returns the server's version 3 and
        // stores it. After that, getTeasers returns only a-3.
        assertEquals(3, teaserRepository.checkForTeaserUpdates("hbw", 103, 2).blockingGet())
        assertEquals(3, database.getArticleTeaserVersion("hbw", 103))
        assertEquals(listOf("a-3"), teaserRepository.getTeasers("hbw", 103).blockingGet().map { it.refID })
    }

    @Test
    fun newerTeasersRenewTheDownloadedIssue() {
        val provisional = kioskRepository.getSingleProvisional("hbw", 103).blockingGet().provisionalItems.single()
        // Before any catalog is saved, and with teasers still at the served version, the task
        // reports 0.
        assertEquals(0, UpdateTeasersAndCatalogTask(provisional, teaserRepository).checkForUpdates().blockingGet())

        // Saves catalog 103 as fully downloaded, with one article, b-1, that is bookmarked. This
        // happens before the teaser file changes.
        val catalog = Catalog(0, "hbw", 103, 12, "Handballwoche 2021-10-24", "Handballwoche", "2021-10-24", 1200, 1600, 2, 1,
            AbstractCatalogData.PartialContent.Full, false, 0)
        database.saveCatalog(catalog)
        val printed = Article("hbw", 103, "b-1", null, "Printed story", null, "<p>old</p>", 1, null, null)
        database.saveArticles(catalog, listOf(printed))
        database.setBookmarked(printed, true)
        // Stores version 2 first, so that the rewrite below counts as newer.
        teaserRepository.getTeasers("hbw", 103).blockingGet()
        File(content, "teasers/hbw/103.json").writeText("""{"version":3,"teasers":[{"customer":"hbw","catalog":103,"ref_id":"b-3"}]}""")

        // Now the task returns 2 and the stored version becomes 3. The saved article is renewed:
        // search finds b-1 by a word from the new content and no longer finds it by its old title.
        assertEquals(2, UpdateTeasersAndCatalogTask(provisional, teaserRepository).checkForUpdates().blockingGet())
        assertEquals(3, database.getArticleTeaserVersion("hbw", 103))
        assertEquals(listOf("b-1"), database.search("Trondheim", catalog).map { it.refID })
        assertTrue(database.search("printed", catalog).isEmpty())
        assertEquals(listOf("b-1"), database.getBookmarkedArticles().map { it.refID }) // the bookmark stays with its article
        // The renewed issue's catalog.xml is present in Storage under the issue's customer and
        // catalog path.
        assertTrue(Storage.getInstance().doesFileExists("hbw/103/catalog.xml"))
    }
}
