/*
 * Starts the app through the shared helpers, with the content served by StandIns. It reads the
 * kiosk's ViewPager tabs, finding each tab's RecyclerView through KioskFragmentAdapter's
 * registered fragments. idleUntil waits until an expected text shows before the texts are read.
 * The tests cover the issue tab, cover image and pull-notification dialog, the region picker
 * adding a tab, a teaser refresh after resume, and an offline start that goes to the library.
 */
package com.velrotor.reader.ui

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.widget.ImageView
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velrotor.reader.R
import com.velrotor.reader.SplashScreenActivity
import com.velrotor.reader.StandIns
import com.velrotor.reader.idleUntil
import com.velrotor.reader.kioskCards
import com.velrotor.reader.startKiosk
import com.velrotor.reader.scrolledTo
import com.velrotor.reader.startedActivity
import com.velrotor.reader.texts
import com.velrotor.reader.viewWithText
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The app starts from its launcher to the kiosk, which shows the issues the content server announces.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class KioskTest {

    /**
     * A new StandIns for each test instance, closed after each test by stop.
     */
    private val standIns = StandIns()

    @After
    fun stop() = standIns.close()

    private fun pager(kiosk: KioskActivity) = kiosk.findViewById<ViewPager>(R.id.kiosk_view_pager)

    /** The texts of the kiosk's tab at [position], once they show [expected]. */
    private fun tab(kiosk: KioskActivity, position: Int, expected: String): List<String> {
        // The page is selected first so that the adapter creates and registers its fragment. Until
        // then getRegisteredFragment can give null.
        pager(kiosk).currentItem = position
        // This is a lambda rather than a value, so the lookup runs again on each poll while the
        // fragment and its view appear.
        val list = { (pager(kiosk).adapter as KioskFragmentAdapter).getRegisteredFragment(position)?.view?.findViewById<RecyclerView>(R.id.kiosk_content_recycler_view) }
        // The wait succeeds only once the list exists and, after scrolledTo, its texts include
        // expected.
        idleUntil { list()?.let { texts(scrolledTo(it, expected)).contains(expected) } == true }
        return texts(list()!!)
    }

    private fun tabTitles(kiosk: KioskActivity) = pager(kiosk).adapter!!.let { a -> (0 until a.count).map { a.getPageTitle(it).toString() } }

    @Test
    fun theAppStartsFromItsLauncherToTheKioskWithTheIssuesAndThePullNotification() {
        // Written before the kiosk starts, so the served pull notification is already there when
        // the app asks for it.
        File(standIns.folder, "pull_notification.json").writeText("""{"id": 7, "message": "Final tonight"}""")
        val kiosk = startKiosk().get()
        assertEquals(listOf("Region", "Handballwoche"), tabTitles(kiosk).take(2))
        assertTrue(tab(kiosk, 1, "Sunday 24. October").contains("Handballwoche"))
        val cover = kioskCards(kiosk)!!.findViewById<ImageView>(R.id.front_page_image)
        // The cover loads asynchronously. The wait ends once the ImageView holds a BitmapDrawable.
        idleUntil { cover.drawable is BitmapDrawable }
        assertTrue(tab(kiosk, 1, "Norway wins the opener").containsAll(listOf("em", "A clear win in Trondheim.")))
        // The pull-notification dialog is shown asynchronously, so the test waits for it before
        // reading its texts.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView).contains("Final tonight"))
    }

    @Test
    fun theRegionPickerGivesEachTitleOfTheRegionItsTab() {
        val kiosk = startKiosk().get()
        val regions = (pager(kiosk).adapter as KioskFragmentAdapter).getRegisteredFragment(0).requireView().findViewById<ListView>(R.id.region_list)
        // Clicking list position 1 picks the second region. The adapter then adds a tab for that
        // region's title.
        regions.performItemClick(null, 1, 1)
        idleUntil { tabTitles(kiosk).contains("Handballwoche Europa") }
        assertEquals(listOf("Region", "Handballwoche", "Handballwoche Europa"), tabTitles(kiosk).take(3))
        tab(kiosk, 2, "Wednesday 20. October")
    }

    @Test
    fun aNewerTeaserVersionOnTheServerBringsTheRefreshSnackbarAndTheRefresh() {
        val controller = startKiosk()
        val kiosk = controller.get()
        tab(kiosk, 1, "Norway wins the opener")
        val teasers = File(standIns.folder, "teasers/hbw/103.json")
        // Raises the served teaser version from 2 to 3 and changes a headline, so the check can be
        // seen both in the snackbar and in the refreshed list.
        teasers.writeText(teasers.readText().replace("\"version\":2", "\"version\":3").replace("Norway wins the opener", "Norway wins the final"))
        // Pausing and resuming the activity triggers the kiosk's check for newer teasers again.
        controller.pause().resume()
        val decor = kiosk.window.decorView
        idleUntil { viewWithText(decor, kiosk.getString(R.string.new_article_data_available)) != null }
        viewWithText(decor, kiosk.getString(R.string.refresh))!!.performClick()
        tab(kiosk, 1, "Norway wins the final")
    }

    @Test
    fun withNoNetworkTheAppGoesToTheLibrary() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device look offline to the splash screen.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        val kiosk = startedActivity(KioskActivity::class.java).get()
        // Offline, the kiosk finishes itself, and startedActivity expects LibraryActivity to be
        // the next activity started.
        assertTrue(kiosk.isFinishing)
        startedActivity(LibraryActivity::class.java)
    }
}
