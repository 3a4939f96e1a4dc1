/*
 * Follows a news item from the drawer's News screen into the detail reader and back: the category
 * tabs, the text zoom, sharing to the clipboard and the dimming of the item once it is read. Each
 * step waits through idleUntil, since the feeds load on other threads.
 */
package com.velrotor.reader

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.webkit.WebView
import androidx.viewpager.widget.ViewPager
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.fragments.RssDetailFragment
import com.velrotor.reader.ui.RssActivity
import com.velrotor.reader.ui.RssDetailActivity
import com.velrotor.reader.ui.ShareToClipboardActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The RSS news of the drawer: a tab for each category; an item opens in the reader, which zooms and shares, and
 * shows read once closed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class RssTest {

    private val standIns = StandIns()

    @After
    fun stop() = standIns.close()

    @Test
    fun theNewsByCategoryOpenAnItemInTheReaderWhichZoomsAndSharesAndTheItemReadIsDimmed() {
        val kiosk = startKiosk().get()
        val news = fromDrawer(kiosk, "News", RssActivity::class.java)
        val tabs = news.findViewById<ViewPager>(R.id.rss_view_pager)
        // The adapter is set only once the categories have loaded.
        idleUntil { tabs.adapter != null }
        assertEquals(listOf("EM", "League"), (0 until tabs.adapter!!.count).map { tabs.adapter!!.getPageTitle(it).toString() })
        tabs.currentItem = 1
        idleUntil { texts(news.window.decorView).contains("League round-up") }
        tap(news.window.decorView, "League round-up")

        val opened = nextStarted(RssDetailActivity::class.java)
        val reader = Robolectric.buildActivity(RssDetailActivity::class.java, opened).setup().get()
        // A ViewPager keeps neighbouring pages as children too; the page shown is the child whose
        // left edge equals the pager's scroll position. It is a lambda so each call looks again.
        val page = { reader.findViewById<ViewPager>(R.id.rss_pager).let { p -> (0 until p.childCount).map { p.getChildAt(it) }.first { it.left == p.scrollX } } }
        idleUntil { reader.findViewById<ViewPager>(R.id.rss_pager).childCount > 0 }
        // Read with a default of 100 and read back with 0, so a missing write can't match: from
        // 100, one tap must give 110 in both the preference and the shown WebView.
        val zoom = ReaderPreferenceUtilities.getPreferencesInt(RssDetailFragment.WEB_VIEW_TEXT_ZOOM_VALUE, 100)
        reader.findViewById<android.view.View>(R.id.rss_bigger_text).performClick()
        assertEquals(zoom + 10, ReaderPreferenceUtilities.getPreferencesInt(RssDetailFragment.WEB_VIEW_TEXT_ZOOM_VALUE, 0))
        assertEquals(zoom + 10, page().findViewById<WebView>(R.id.web_view).settings.textZoom)

        reader.findViewById<android.view.View>(R.id.rss_share).performClick()
        // The share starts ShareToClipboardActivity, which has to be built and set up here to run
        // and fill the clipboard.
        Robolectric.buildActivity(ShareToClipboardActivity::class.java, nextStarted(ShareToClipboardActivity::class.java)).setup()
        val shared = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertTrue(shared.toString(), shared.contains("https://handballwoche.no/news/2"))

        reader.finish() // back in the news, the item read is dimmed
        // Finishing does not hand a result to the news screen here, so the cancel result for the
        // intent it started is delivered directly; the dimming is awaited after it.
        shadowOf(news).receiveResult(opened, Activity.RESULT_CANCELED, null)
        idleUntil { viewWithText(news.window.decorView, "League round-up")!!.alpha == 0.5f }
    }
}
