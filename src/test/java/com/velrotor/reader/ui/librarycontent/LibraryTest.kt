/*
 * Robolectric tests of the library screen reached from the kiosk's drawer, with issues 103 and 102
 * of title hbw downloaded through DownloadManager before it opens. download() leaves 103 finished
 * and 102 paused after its catalog came, which is the state the toggle-button test walks from.
 * library() opens the screen and waits until both cards are laid out, and card() finds one of them
 * by its date text. The tests pause and resume 102, search, delete 103, open an issue or its top
 * story by touching its cover, and check that a download survives a visit to the settings.
 */
package com.velrotor.reader.ui.librarycontent

import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.DynamicArticleActivity
import com.velrotor.reader.R
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.StandIns
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.fromDrawer
import com.velrotor.reader.idleUntil
import com.velrotor.reader.nextStarted
import com.velrotor.reader.runStartedServices
import com.velrotor.reader.startKiosk
import com.velrotor.reader.texts
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.LibraryActivity
import com.velrotor.reader.ui.SettingsActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment

/**
 * The library of the drawer: the downloaded issues, their downloads paused and resumed, deleted, searched.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class LibraryTest {

    /**
     * Issue 102 gets a copy of issue 103's files, so both can be downloaded; the search check
     * relies on both then holding the same text.
     */
    private val standIns = StandIns().apply {
        File(folder, "issues/hbw/103").copyRecursively(File(folder, "issues/hbw/102"))
    }

    @After
    fun stop() = standIns.close()

    /**
     * null when DownloadManager has no record of that issue.
     */
    private fun status(catalog: Int) = DownloadManager().getDownloadInfo("hbw", catalog)?.mStatus

    /** Issue 103 downloaded whole, 102 paused once its catalog came, as the kiosk's taps and the library's button leave them. */
    private fun download() {
        val repository = GenericComponentWrapper.getGenericComponent(RuntimeEnvironment.getApplication()).kioskRepository()
        for (catalog in listOf(103, 102)) {
            // Each start takes the first provisional item of that catalog, 103 first, then 102.
            DownloadManager().startDownload(repository.getSingleProvisional("hbw", catalog).blockingGet().provisionalItems[0], false, true)
        }
        // The !! needs 102's catalog to be in the database once its download was started;
        // downloadXml followed by pauseDownload leaves it paused with its catalog fetched.
        val paused = DatabaseHelper.getDatabaseHelper().getCatalog("hbw", 102)!!
        DownloadManager().downloadXml(paused)
        DownloadManager().pauseDownload(paused)
        // Runs the services the downloads started, then waits until 103 is complete while 102
        // stays paused.
        runStartedServices()
        idleUntil { status(103) == DownloadInfo.STATUS_SUCCESS }
    }

    /** The library card of the issue of that date. */
    private fun card(library: LibraryActivity, date: String): View {
        // Only laid-out children are searched, so the card must be on screen; first() fails the
        // test if no card shows that date.
        val list = library.findViewById<RecyclerView>(R.id.library_recycler_view)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.library_item_date).text == date }
    }

    /** The library opened from the kiosk's drawer, once it lists both issues. */
    private fun library(kiosk: KioskActivity = startKiosk().get()): LibraryActivity {
        val library = fromDrawer(kiosk, "Library", LibraryActivity::class.java)
        // Waits until both issues' cards are laid out, so every caller starts with two cards.
        idleUntil { library.findViewById<RecyclerView>(R.id.library_recycler_view)?.childCount == 2 }
        return library
    }

    @Test
    fun theLibraryListsPausesResumesFindsAndDeletes() {
        User.setCredentials("reader@example.org", "secret")
        download()
        val library = library()
        assertTrue(texts(library.window.decorView).containsAll(listOf("24. Oct 2021", "17. Oct 2021")))

        // A function rather than a value, so each use finds the button in the card as it is
        // currently bound.
        val button = { card(library, "17. Oct 2021").findViewById<ImageView>(R.id.library_toggle_download_status) }
        // Starting from paused, each click flips the state: resuming gives PENDING with the pause
        // icon, pausing gives PAUSED with the resume icon, and the third click resumes again.
        for ((status, icon) in listOf(DownloadInfo.STATUS_PENDING to R.drawable.ic_pause_library,
                DownloadInfo.STATUS_PAUSED to R.drawable.ic_resume_library, DownloadInfo.STATUS_PENDING to R.drawable.ic_pause_library)) {
            idleUntil { button().isShown }
            button().performClick()
            // Both the stored status and the drawable's resource id must have changed before the
            // next click.
            idleUntil { status(102) == status && shadowOf(button().drawable).createdFromResId == icon }
        }
        // With 102 resumed, running the started services lets it finish.
        runStartedServices()
        idleUntil { status(102) == DownloadInfo.STATUS_SUCCESS }

        // Expands the search view and submits Trondheim at once.
        library.findViewById<View>(R.id.search_button_library).let { (it as SearchView).isIconified = false; it.setQuery("Trondheim", true) }
        // The match is expected twice, once per issue, since 102 holds a copy of 103's files.
        idleUntil { texts(library.window.decorView).count { it == "Norway wins" } == 2 }
        library.onBackPressed()

        // Back closes the search, so the full list of two cards is awaited again before a card is
        // picked.
        idleUntil { library.findViewById<RecyclerView>(R.id.library_recycler_view)?.childCount == 2 }
        // A long press on issue 103's card, then the delete icon, must remove that card and its
        // catalog from the database while 102's card stays.
        card(library, "24. Oct 2021").findViewById<View>(R.id.library_item_frontpage_feedback_overlay).performLongClick()
        library.findViewById<View>(R.id.library_delete_icon).performClick()
        idleUntil { library.findViewById<RecyclerView>(R.id.library_recycler_view).childCount == 1 }
        idleUntil { DatabaseHelper.getDatabaseHelper().getCatalog("hbw", 103) == null }
        assertEquals("17. Oct 2021", card(library, "17. Oct 2021").findViewById<TextView>(R.id.library_item_date).text)
        assertNull(DatabaseHelper.getDatabaseHelper().getCatalog("hbw", 103))
    }

    @Test
    fun aTouchOnTheCoverOpensTheIssuesPagesAndBesideItTheTopStory() {
        User.setCredentials("reader@example.org", "secret")
        download()
        val cover = card(library(), "24. Oct 2021").findViewById<View>(R.id.front_page_image)
        idleUntil { cover.height > 0 }
        // The cover's top-left corner in window coordinates, the frame in which touches sent to
        // the root view are placed.
        val at = IntArray(2).also { cover.getLocationInWindow(it) }
        // Two touches at the cover's vertical middle: one at its horizontal centre must open
        // SpreadActivity, one a full cover width right of its right edge must open
        // DynamicArticleActivity; a cover at x 16 and 100 wide gets touches at 66 and 216.
        for ((x, opened) in listOf(at[0] + cover.width / 2f to SpreadActivity::class.java, at[0] + cover.width * 2f to DynamicArticleActivity::class.java)) {
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                // Down then up at the same point make a tap; sent through the root view, they
                // reach whichever view lies at that point.
                cover.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, at[1] + cover.height / 2f, 0))
            }
            nextStarted(opened)
        }
    }

    @Test
    fun anIssueDownloadedBeforeTheSettingsWereOpenedIsStillThereAfterwards() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // a phone's shared storage
        User.setCredentials("reader@example.org", "secret")
        download()
        val kiosk = startKiosk().get()
        // Settings is opened and closed at once, and the library is then opened from the same
        // kiosk.
        fromDrawer(kiosk, "Settings", SettingsActivity::class.java).finish()
        assertTrue(card(library(kiosk), "24. Oct 2021").findViewById<View>(R.id.front_page_image).isShown)
    }
}
