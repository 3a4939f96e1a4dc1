/*
 * Drives the automatic download through the app's dependency graph. Content and authentication
 * servers serve a temporary copy of the test content, to which an issue 105 dated today is added.
 * Each test resets the graph singleton and the database helper, and fakes a connected Wi-Fi
 * network. One test fires AutoDownloadReceiver: first without credentials, then with a
 * subscription. With the subscription, it checks that the download is queued, that DownloadService
 * is started, that the next job is scheduled and that the wake lock is released. The other test
 * schedules DownloadJobService and starts its job directly.
 */
package com.velrotor.reader.base.network

import android.app.job.JobScheduler
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.velrotor.reader.R
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.freshDatabaseHelper
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.runStartedServices
import java.io.File
import java.net.URI
import kotlin.io.path.createTempDirectory
import org.junit.After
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
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowPowerManager
import standin.auth.AuthStandIn
import standin.content.ContentStandIn

/**
 * The night's automatic download, through the app's dependency graph: the newest issue of the kiosks' titles, on
 * Wi-Fi, after the authentication service said yes.
 */
@RunWith(RobolectricTestRunner::class)
class AutoDownloadTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The copy keeps the added issue file out of the resources folder; stop deletes it afterwards.
     */
    private val folder = createTempDirectory().toFile().also { File("src/test/resources/content").copyRecursively(it, true) }
    private val content: ContentStandIn
    private val auth: AuthStandIn

    init {
        // Issue 105 is a clone of issue 103 with today's date, which makes it the newest issue.
        // The replacements only work because the JSON reads "catalog":103 with no spaces.
        File(folder, "issues/hbw-105.json").writeText(File(folder, "issues/hbw-103.json").readText()
            .replace("\"catalog\":103", "\"catalog\":105").replace("2021-10-24", DateHelper.getTodaysDate()))
        content = ContentStandIn(URI(context.getString(R.string.url_content_api)).port, folder)
        auth = AuthStandIn(URI(context.getString(R.string.url_authenticate)).port, folder)
        // each test builds the graph anew, on its own application
        CoreComponentWrapper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        freshDatabaseHelper()
        // A connected TYPE_WIFI network is set as the active one.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    @After
    fun stop() {
        content.stop()
        auth.stop()
        folder.deleteRecursively()
    }

    /**
     * A new DownloadManager is made for every call. The result is null while there is no download
     * info for issue 105.
     */
    private fun status() = DownloadManager().getDownloadInfo("hbw", 105)?.mStatus

    /**
     * The loop polls up to 1000 times, waiting 10 ms each time and idling the main looper in
     * between so that posted work runs. On timeout it returns silently and leaves the failure to
     * the next assertion.
     */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 1000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun theReceiverDownloadsTheNewestIssueForASubscriber() {
        AutoDownloadReceiver().onReceive(context, Intent(AutoDownloadReceiver.AUTO_DOWNLOAD))
        // When no download starts, this wait runs its full 10 s before the assertion checks for
        // null.
        waitFor { status() != null }
        assertNull("downloaded without credentials", status())

        User.setSubscription("SUB-4711")
        AutoDownloadReceiver().onReceive(context, Intent(AutoDownloadReceiver.AUTO_DOWNLOAD))
        // the next night's job is the download's last step
        val jobs = context.getSystemService(JobScheduler::class.java)
        waitFor { jobs.allPendingJobs.isNotEmpty() }
        assertTrue(jobs.allPendingJobs.isNotEmpty())
        assertEquals(DownloadInfo.STATUS_PENDING, status())
        // peekNextStartedService leaves the started service in the queue, so runStartedServices
        // still finds it.
        assertEquals(DownloadService::class.java.name, shadowOf(context).peekNextStartedService().component!!.className)
        runStartedServices()
        // The wait ends only once the download has left pending and the last wake lock is no
        // longer held.
        waitFor { status() != DownloadInfo.STATUS_PENDING && !ShadowPowerManager.getLatestWakeLock().isHeld }
        assertFalse("the wake lock is held after the download", ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun theJobDownloadsTheNewestIssueToo() {
        User.setSubscription("SUB-4711")
        DownloadJobService.scheduleAutoDownloadJob(context)
        // Exactly one job is pending, and it points at DownloadJobService.
        assertEquals(DownloadJobService::class.java.name,
            context.getSystemService(JobScheduler::class.java).allPendingJobs.single().service.className)

        // The job is started by calling onStartJob directly instead of through JobScheduler, with
        // null as the parameters.
        Robolectric.buildService(DownloadJobService::class.java).create().get().onStartJob(null)
        waitFor { status() != null }
        assertEquals(DownloadInfo.STATUS_PENDING, status())
    }
}
