/*
 * Tests DownloadManager with a ContentStandIn server on the port of url_content_api and a fresh
 * DatabaseHelper. Issue 103 is parsed from hbw-103.json. After each download is queued, runService
 * takes the started service intent and drives DownloadService until the status leaves pending and
 * running. The first test pauses, resumes and completes a download. It then checks the page files,
 * the search results and the article images, and finally deletes the download. The second test
 * shows that issue 101 ends in STATUS_ERROR and can still be resumed.
 */
package com.velrotor.reader.base.network

import android.os.AsyncTask
import android.os.Looper
import com.squareup.moshi.Moshi
import com.velrotor.reader.R
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.freshDatabaseHelper
import com.velrotor.reader.base.model.AbstractCatalogData
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.utils.storage.Storage
import java.io.File
import java.net.URI
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.content.ContentStandIn

/**
 * An issue downloaded as the kiosk downloads it: queued, run by the download service, paused, resumed, deleted.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val standIn: ContentStandIn
    private val database: DatabaseHelper
    private val downloads = DownloadManager()
    /**
     * The issue is the same ProvisionalItem that the download manager receives. It is read from
     * the JSON file that the server also serves.
     */
    private val issue: ProvisionalKt.ProvisionalItem

    init {
        ContextHolder.instance = ContextHolder(context)
        database = freshDatabaseHelper()
        val content = File("src/test/resources/content")
        standIn = ContentStandIn(URI(context.getString(R.string.url_content_api)).port, content)
        issue = Moshi.Builder().build().adapter(ProvisionalKt.ProvisionalItem::class.java)
            .fromJson(File(content, "issues/hbw-103.json").readText())!!
    }

    @After
    fun stop() = standIn.stop()

    /**
     * The status is null when no download info exists for the catalog number.
     */
    private fun status(catalog: Int = 103) = downloads.getDownloadInfo("hbw", catalog)?.mStatus

    /** Runs the service that the download manager started, until the download leaves the queue. */
    private fun runService(catalog: Int = 103) {
        // nextStartedService removes the started intent from the queue, so each runService call
        // needs a fresh start.
        assertEquals(DownloadService::class.java.name, shadowOf(context).nextStartedService.component!!.className)
        // The arguments are the start flags, 0, and the start id, 1.
        Robolectric.buildService(DownloadService::class.java).create().startCommand(0, 1)
        // The loop polls for up to 1000 × 10 ms, idling the main looper between polls so that
        // posted work runs.
        for (i in 0 until 1000) {
            if (status(catalog) != DownloadInfo.STATUS_PENDING && status(catalog) != DownloadInfo.STATUS_RUNNING) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun anIssueIsDownloadedPausedResumedAndDeleted() {
        assertNull(downloads.getDownloadInfo("hbw", 103))
        assertTrue(downloads.startDownload(issue, false, true))
        assertEquals(DownloadInfo.STATUS_PENDING, status())
        assertTrue(downloads.isDownloadsRunningOrPending())

        // The pause lands while the download is still pending, so the service finishes with the
        // download paused rather than done.
        downloads.pauseDownload(database.getCatalog("hbw", 103)!!)
        runService()
        assertEquals(DownloadInfo.STATUS_PAUSED, status())
        assertFalse(downloads.isDownloadsRunningOrPending())
        // Resuming a paused download returns true and starts the service again.
        assertTrue(downloads.resumeDownload(issue))
        runService()

        assertEquals(DownloadInfo.STATUS_SUCCESS, status())
        val catalog = database.getCatalog("hbw", 103)!!
        assertEquals(AbstractCatalogData.PartialContent.Full, catalog.partialContent)
        assertEquals(2, catalog.pages)
        assertTrue(catalog.checkAllFilesExist())
        // Page 2 in storage is byte for byte identical to the file the server serves.
        assertArrayEquals(File("src/test/resources/content/issues/hbw/103/pages/2.jpg").readBytes(), Storage.getInstance().getFile(catalog.getPageFile(2)).readBytes())
        val articles = database.search("Trondheim", catalog)
        assertEquals(listOf("b-1"), articles.map { it.refID })
        // The images are fetched on the thread pool, and get() blocks until the task ends.
        DownloadArticleImagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articles).get()
        val image = articles[0].images[0]
        // The image stored for getImageURL(false) matches the served b1-m.jpg.
        assertArrayEquals(File("src/test/resources/content/images/b1-m.jpg").readBytes(), Storage.getInstance().getFile(image.getImageLocation(image.getImageURL(false))).readBytes())
        // A completed download can be neither started nor resumed again.
        assertFalse(downloads.startDownload(issue, false, true))
        assertFalse(downloads.resumeDownload(catalog))

        // Deleting removes the catalog row, the download info and the issue directory.
        assertTrue(downloads.deleteDownload(catalog))
        assertNull(database.getCatalog("hbw", 103))
        assertNull(downloads.getDownloadInfo("hbw", 103))
        assertFalse(Storage.getInstance().doesFileExists(catalog.directory))
    }

    @Test
    fun aMissingIssueEndsInAnError() {
        File("src/test/resources/content/issues/hbw-101.json").readText().let {
            Moshi.Builder().build().adapter(ProvisionalKt.ProvisionalItem::class.java).fromJson(it)!!
        }.also { downloads.startDownload(it, true, true) }
        // Issue 101 is passed to runService explicitly, since both status and runService default
        // to 103.
        runService(101)
        assertEquals(DownloadInfo.STATUS_ERROR, status(101))
        // Unlike a finished download, a download that ended in an error can be resumed.
        assertTrue(downloads.resumeDownload(database.getCatalog("hbw", 101)!!))
    }
}
