package com.velrotor.reader

import android.content.Intent
import android.webkit.WebView
import com.velrotor.reader.activityhelper.Keys
import com.velrotor.reader.audio.universe.AudioUniverseActivity
import com.velrotor.reader.ui.BookmarksActivity
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.LibraryActivity
import com.velrotor.reader.ui.RssActivity
import com.velrotor.reader.ui.SettingsActivity
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.ui.YoutubeOverviewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The navigation drawer: each entry of the configuration opens its screen; a validated one asks for a login first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class DrawerTest {

    /**
     * JUnit makes a new instance for each test, so each test has its own servers and its own
     * content copy, and they are running before startKiosk loads from them.
     */
    private val standIns = StandIns()

    @After
    fun stop() = standIns.close()

    /**
     * Reopens the drawer before each tap; tap fails unless the title is shown, and clicks the
     * nearest enclosing view that has a click listener.
     */
    private fun tapEntry(kiosk: KioskActivity, title: String) {
        kiosk.openNavDrawer()
        tap(kiosk.findViewById(R.id.navdrawer_items_list), title)
    }

    @Test
    fun eachEntryOpensItsScreen() {
        val kiosk = startKiosk().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        for ((title, screen) in listOf("Archive" to KioskActivity::class.java, "Titles" to KioskActivity::class.java,
                "Library" to LibraryActivity::class.java, "Search" to ArchiveSearchActivity::class.java,
                "Bookmarks" to BookmarksActivity::class.java, "News" to RssActivity::class.java,
                "Videos" to YoutubeOverviewActivity::class.java, "Listen" to AudioUniverseActivity::class.java,
                "Settings" to SettingsActivity::class.java)) {
            tapEntry(kiosk, title)
            // nextStarted takes the intent off the queue, so each entry is checked against its own
            // start only.
            assertEquals(title, screen.name, nextStarted(screen).component!!.className)
        }
        tapEntry(kiosk, "League table")
        val web = Robolectric.buildActivity(WebActivity::class.java, nextStarted(WebActivity::class.java)).setup().get()
        assertEquals("http://127.0.0.1:8090/content/table.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        // These intents have no component, so nextStarted, which reads the component's class name,
        // can't take them; they are awaited by peeking, which leaves them queued for the next
        // line.
        for ((title, link) in listOf("Help" to "http://127.0.0.1:8090/content/help.html", "Info" to "http://127.0.0.1:8090/content/info.html",
                "Handball TV" to "market://details?id=no.handballwoche.tv")) {
            tapEntry(kiosk, title)
            idleUntil { app.peekNextStartedActivity() != null }
            val intent = app.nextStartedActivity
            assertEquals(title, Intent.ACTION_VIEW to link, intent.action to intent.dataString)
        }
    }

    @Test
    fun aValidatedEntryWithoutAccessShowsTheLoginDialog() {
        val kiosk = startKiosk().get()
        tapEntry(kiosk, "Crosswords")
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(kiosk.getString(R.string.login_message_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // The negative button is the one expected to lead to LoginBuyActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        nextStarted(com.velrotor.reader.ui.LoginBuyActivity::class.java)
    }
}
