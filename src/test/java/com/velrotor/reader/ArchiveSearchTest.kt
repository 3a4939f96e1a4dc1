/*
 * Drives the drawer's archive search against the content server that StandIns serves, after adding
 * 21 matching articles to one catalog. It checks that hits load in pages, with 20 first and the
 * 21st after scrolling, and that tapping a hit opens SpreadActivity on the hit's page.
 */
package com.velrotor.reader

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velrotor.reader.base.utils.User
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The archive search of the drawer against the content server: its hits, paged, and a hit opened on its page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ArchiveSearchTest {

    /**
     * Adds articles Match report 1 to 21 to hbw issue 103's catalog, all on page 2; that is one
     * more than the first batch of hits.
     */
    private val standIns = StandIns().apply {
        val xml = File(folder, "issues/hbw/103/catalog.xml")
        xml.writeText(xml.readText().replace("</catalog>", (1..21).joinToString("") {
            "<article ref=\"r-$it\" page=\"2\"><title>Match report $it</title><content>Round $it.</content></article>"
        } + "</catalog>"))
    }

    @After
    fun stop() = standIns.close()

    @Test
    fun theArchiveSearchFindsPagesAndOpensAHitOnItsPage() {
        User.setCredentials("reader@example.org", "secret")
        val kiosk = startKiosk().get()
        val search = fromDrawer(kiosk, "Search", ArchiveSearchActivity::class.java)
        search.findViewById<SearchView>(R.id.archive_search_view).setQuery("match report", true)
        val hits = search.findViewById<RecyclerView>(R.id.archive_recycler_view)
        // The first load is expected to stop at 20 hits even though 21 match.
        idleUntil { hits.adapter?.itemCount ?: 0 >= 20 }
        assertEquals(20, hits.adapter!!.itemCount)
        // Scrolls 2000 pixels on each round until the 21st hit has loaded.
        idleUntil { hits.scrollBy(0, 2000); hits.adapter!!.itemCount >= 21 }

        tap(scrolledTo(hits, "Match report 21"), "Match report 21")
        confirmDialog()
        val spread = Robolectric.buildActivity(SpreadActivity::class.java, nextStarted(SpreadActivity::class.java)).setup().get()
        idleUntil { spread.findViewById<ViewPager>(R.id.spread_pager).adapter != null }
        // The spread is expected to open on page 2, the page the catalog gives every match report.
        assertEquals(2, spread.currentPage)
    }
}
