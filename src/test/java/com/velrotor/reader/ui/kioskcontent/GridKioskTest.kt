/*
 * openFromDrawer runs splash, then kiosk, then a drawer entry, and returns the second
 * KioskActivity that the entry starts. grid finds that activity's KioskGridFragment. dates scrolls
 * to each position so that its row is bound before reading the row's date label. The tests cover
 * the archive paging on scroll, date and year picks, a refused out-of-range date, a server stop
 * ending the spinner, and a title tile opening GridActivity.
 */
package com.velrotor.reader.ui.kioskcontent

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import com.velrotor.reader.SplashScreenActivity
import com.velrotor.reader.StandIns
import com.velrotor.reader.fragments.dialogs.DatePickerDialogFragment
import com.velrotor.reader.idleUntil
import com.velrotor.reader.startedActivity
import com.velrotor.reader.tap
import com.velrotor.reader.texts
import com.velrotor.reader.ui.GridActivity
import com.velrotor.reader.ui.KioskActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The grid kiosks of the drawer: the archive, paged by date and searched by date or year, and the title tiles.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class GridKioskTest {

    private val standIns = StandIns()

    @After
    fun stop() = standIns.close()

    /** The kiosk the user reaches from the start through that entry of the drawer. */
    private fun openFromDrawer(entry: String): KioskActivity {
        // Setting up the splash screen starts the kiosk, and startedActivity builds that next
        // activity.
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        val kiosk = startedActivity(KioskActivity::class.java).get()
        kiosk.openNavDrawer()
        tap(kiosk.findViewById(R.id.navdrawer_items_list), entry)
        // The drawer tap starts another KioskActivity, and that one is returned.
        return startedActivity(KioskActivity::class.java).get()
    }

    private fun grid(activity: androidx.fragment.app.FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<KioskGridFragment>().firstOrNull()

    /** The dates of the covers the grid shows, scrolled into view one by one. */
    private fun dates(grid: KioskGridFragment): List<String> {
        val list = grid.requireView().findViewById<RecyclerView>(R.id.archive_recycler_view)
        // A missing adapter counts as zero items.
        return (0 until (list.adapter?.itemCount ?: 0)).flatMap { position ->
            list.scrollToPosition(position)
            // A short idle lets the RecyclerView lay out the row. Positions with no holder or no
            // date label add nothing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.kiosk_frontpage_date)
                ?.let { listOf(it.text.toString()) } ?: emptyList()
        }
    }

    /** The archive of the drawer, once its date range is known (its date button shows). */
    private fun openArchive(): KioskActivity {
        val kiosk = openFromDrawer("Archive")
        idleUntil { grid(kiosk)?.view?.findViewById<View>(R.id.archive_fab)?.let { it.isShown && it.hasOnClickListeners() } == true }
        return kiosk
    }

    private fun shown(grid: KioskGridFragment) = texts(grid.requireView().findViewById(R.id.archive_recycler_view))

    @Test
    fun theArchiveGridPagesBackThroughOlderIssues() {
        val grid = grid(openArchive())!!
        // At first the archive holds only the two newest covers.
        assertEquals(listOf("Sunday 24. October", "Sunday 17. October"), dates(grid))
        val list = grid.requireView().findViewById<RecyclerView>(R.id.archive_recycler_view)
        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Scrolling 500 px down from the top loads the next page. The test waits until the adapter
        // holds more than three items, and then a third date is present.
        list.scrollBy(0, 500)
        idleUntil { list.adapter!!.itemCount > 3 }
        assertEquals(listOf("Sunday 24. October", "Sunday 17. October", "Sunday 10. October"), dates(grid))
    }

    @Test
    fun aPickedArchiveDateShowsThatDatesIssuesAndADateOutsideIsRefused() {
        val kiosk = openArchive()
        val grid = grid(kiosk)!!
        // Clicks the date button, drains the looper and returns the picker fragment by its tag. It
        // is called again for each pick, so each pick gets the dialog currently shown.
        val pick = {
            grid.requireView().findViewById<View>(R.id.archive_fab).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            kiosk.supportFragmentManager.findFragmentByTag("datePicker") as DatePickerDialogFragment
        }
        (pick().dialog as DatePickerDialog).apply { updateDate(2021, 9, 10) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // DatePicker months count from zero, so the 9 above is the tenth month. The wait ends when
        // the grid shows that issue.
        idleUntil { shown(grid).contains("Sunday 10. October") }
        // Calling onDateSet directly with a date outside the archive's range skips the dialog's
        // limits. The kiosk answers with the unable_to_pick_date toast.
        pick().onDateSet(null, 2000, 0, 1)
        assertEquals(kiosk.getString(R.string.unable_to_pick_date), ShadowToast.getTextOfLatestToast())
        standIns.content.stop() // the content server can't be reached: the date's search ends, and so does the spinner
        (pick().dialog as DatePickerDialog).apply { updateDate(2021, 9, 17) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The wait ends once the progress bar is no longer shown.
        idleUntil { !kiosk.findViewById<View>(R.id.kiosk_download_progress_bar).isShown }
    }

    @Test
    fun aPickedArchiveYearShowsItsIssues() {
        val kiosk = openArchive()
        val grid = grid(kiosk)!!
        grid.showYearPicker() // the date button's action when the app picks years (archive_year_picker)
        shadowOf(Looper.getMainLooper()).idle()
        ((kiosk.supportFragmentManager.findFragmentByTag("yearPicker") as DialogFragment).dialog as AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the year picker's default year brings that year's issues into the grid.
        idleUntil { shown(grid).contains("Sunday 10. October") }
    }

    @Test
    fun aTitleTileOpensItsGrid() {
        val kiosk = openFromDrawer("Titles")
        idleUntil { texts(kiosk.window.decorView).contains("Handballwoche Europa") }
        tap(kiosk.window.decorView, "Handballwoche Europa")
        // The tile's tap starts GridActivity. The test reads that intent and builds the activity
        // itself.
        val intent = shadowOf(kiosk).nextStartedActivity
        // The Europa tile's intent carries only its own title, hbw/13.
        assertEquals(listOf("hbw/13"), intent.getStringArrayExtra(GridActivity.EXTRA_TITLES)!!.toList())
        val titleGrid = Robolectric.buildActivity(GridActivity::class.java, intent).setup().get()
        // Waits until the grid's view exists and shows only that title's single cover date.
        idleUntil { grid(titleGrid)?.view != null && dates(grid(titleGrid)!!) == listOf("Wednesday 20. October") }
    }
}
