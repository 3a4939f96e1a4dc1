package com.velrotor.reader

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.LoginBuyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A tap on an issue opens it: behind the paywall, after the warning about mobile data, downloaded, on the page asked for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class OpenIssueTest {

    private val standIns = StandIns()

    @After
    fun stop() = standIns.close()

    /** The user taps the second section page of the kiosk's first issue and allows the download on mobile data. */
    private fun tapSectionPage2(kiosk: Activity) {
        // The section pages are a list inside the first issue card.
        val sections = kioskCards(kiosk as KioskActivity)!!.findViewById<RecyclerView>(R.id.sections_recycler_view)
        idleUntil { sections.childCount > 0 }
        sections.getChildAt(0).performClick() // the overview starts with the second section
        // The tap asks first about downloading on mobile data; confirming lets the download start.
        confirmDialog()
    }

    /** The page reader shows that page of the downloaded issue. */
    private fun assertShowsPage(spread: SpreadActivity, page: Int) {
        val pager = spread.findViewById<ViewPager>(R.id.spread_pager)
        // The pager gets its adapter and children only once the downloaded issue is laid out.
        idleUntil { pager.adapter != null && pager.childCount > 0 }
        assertEquals(page, spread.currentPage)
        // The pager keeps neighbouring pages laid out; the shown one has its left edge at the
        // pager's scroll position. single fails if none or several match.
        val shown = (0 until pager.childCount).map { pager.getChildAt(it) as ViewGroup }.single { it.left == pager.scrollX }
        val image = shown.getChildAt(0) as ImageView
        // The description names the page number, which ties the shown image to the page and not
        // only to currentPage.
        assertEquals(spread.getString(R.string.page, page), image.contentDescription)
        // A BitmapDrawable shows the page image was loaded.
        assertTrue(image.drawable is BitmapDrawable)
    }

    @Test
    fun withAnAccountThatMayReadItTheIssueOpensOnThePageAskedFor() {
        User.setCredentials("reader@example.org", "secret")
        val kiosk = startKiosk().get()
        tapSectionPage2(kiosk)
        val spread = Robolectric.buildActivity(SpreadActivity::class.java, nextStarted(SpreadActivity::class.java)).setup().get()
        assertShowsPage(spread, 2)
    }

    @Test
    fun withoutOneTheLoginScreenComesAndTheIssueOpensAfterTheLogin() {
        val kiosk = startKiosk().get()
        tapSectionPage2(kiosk)
        // Without credentials the tap starts the login screen instead of the download.
        val login = nextStarted(LoginBuyActivity::class.java)
        // The credentials are set as a login would set them; the login intent's extras go back
        // unchanged as its result.
        User.setCredentials("reader@example.org", "secret")
        shadowOf(kiosk).receiveResult(login, Activity.RESULT_OK, Intent().putExtras(login.extras!!))
        // After the login the mobile data question comes again before the download.
        confirmDialog()
        val spread = Robolectric.buildActivity(SpreadActivity::class.java, nextStarted(SpreadActivity::class.java)).setup().get()
        assertShowsPage(spread, 2)
    }
}
