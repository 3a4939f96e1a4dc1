/*
 * Robolectric tests that start the kiosk on a w360dp-h2400dp screen and check the cards of its
 * first issue tab against content the tests prepare in standIns.folder. A test may first change
 * that content, put keys into kioskConfig or set a test ad, and only then start the kiosk; stop()
 * removes those keys and the ad and closes standIns after every test. cards() is the shared
 * read-out: it walks every adapter position of the card list and pairs each laid-out card with its
 * view type, and card() picks the first card of one type from it. The tests then check the texts
 * per card type, the options menu's category filter, the screens that taps open and the web card's
 * app links.
 */
package com.velrotor.reader.ui.kioskcontent

import android.net.Uri
import android.os.Looper
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.velrotor.reader.R
import com.velrotor.reader.SplashScreenActivity
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.StandIns
import com.velrotor.reader.activityhelper.Keys
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.confirmDialog
import com.velrotor.reader.idleUntil
import com.velrotor.reader.kioskCards
import com.velrotor.reader.nextStarted
import com.velrotor.reader.startKiosk
import com.velrotor.reader.startedActivity
import com.velrotor.reader.tap
import com.velrotor.reader.texts
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.RssActivity
import com.velrotor.reader.ui.RssDetailActivity
import com.velrotor.reader.ui.YoutubeDialogActivity
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The kiosk's cards, each when the configuration and the content ask for it, with the content server's data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class KioskCardsTest {

    /**
     * Owns the folder of content files (issues, rss.xml) that tests rewrite before the kiosk
     * starts; stop() closes it after each test.
     */
    private val standIns = StandIns()
    /**
     * The first navigation item of the app-wide configuration; keys put here before startKiosk()
     * change which cards the kiosk builds, so stop() has to remove them or a later test would
     * still see them.
     */
    private val kioskConfig = AppConfig.config.navigation.getItem(0)

    @After
    fun stop() {
        // Runs after every test, whether or not that test set these keys; org.json's remove on a
        // key that was never put just returns null.
        kioskConfig.remove("web_views")
        kioskConfig.remove("cover_image_card")
        AdLoader.setAdForTests(null, null)
        standIns.close()
    }

    /** Each card of the kiosk's first issue tab that shows, scrolled into view in turn, by its kind. */
    private fun cards(kiosk: KioskActivity): List<Pair<Int, RecyclerView.ViewHolder>> {
        // The !! fails the test at once if the kiosk shows no card list; itemCount is read once,
        // so the positions walked are those of the list as it stood at that moment.
        val list = kioskCards(kiosk)!!
        return (0 until list.adapter!!.itemCount).mapNotNull { position ->
            list.scrollToPosition(position)
            // Only positions scrolled into view get a view holder; 50 ms of main-looper time lets
            // the list lay out the scrolled position before it is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // A position still without a holder is dropped, so the result can be shorter than
            // itemCount: with five items and nothing laid out at position 3, four pairs come back,
            // in adapter order.
            list.findViewHolderForAdapterPosition(position)?.let { list.adapter!!.getItemViewType(position) to it }
        }
    }

    /**
     * first() throws NoSuchElementException when no shown card has that type, so asking for a
     * missing card fails the test instead of giving null.
     */
    private fun card(kiosk: KioskActivity, type: Int) = cards(kiosk).first { it.first == type }.second.itemView

    @Test
    fun eachCardKindShowsTheContentServersData() {
        // Issue 105 is written as a copy of issue 103 with only its catalog number and its undated
        // title changed, giving the kiosk one more issue, whose title the APPENDIX card is
        // expected to show.
        File(standIns.folder, "issues/hbw-105.json").writeText(File(standIns.folder, "issues/hbw-103.json").readText()
            .replace("\"catalog\":103", "\"catalog\":105").replace("\"title_with_no_date\":\"Handballwoche\"", "\"title_with_no_date\":\"Handballwoche Extra\""))
        // One web view address, which the WEB card's WebView must load exactly.
        kioskConfig.put("web_views", JSONArray(listOf("http://127.0.0.1:8090/content/rss.xml")))
        // The test ad for the kiosk's ad template gives an image only for the asset name "any",
        // the headline text only for "Headline" and an empty text for every other name; clicks on
        // it do nothing.
        AdLoader.setAdForTests(RuntimeEnvironment.getApplication().getString(R.string.kiosk_dfp_template), object : NativeCustomTemplateAd {
            override fun getImage(assetName: String) = if (assetName != "any") null else object : NativeAd.Image() {
                override fun getUri() = Uri.parse("http://127.0.0.1:8090/content/images/3.jpg")
            }
            override fun getText(assetName: String) = if (assetName == "Headline") "Cup tickets on sale" else ""
            override fun performClick(assetName: String) {}
        })
        val controller = startKiosk()
        val kiosk = controller.get()
        // The ad card is awaited before anything is checked, so its headline is among the texts
        // read below.
        idleUntil { cards(kiosk).any { it.first == KioskContentAdapter.AD } }
        controller.pause().resume() // back in the kiosk, its cards are shown anew: no list in them gets a second divider
        // Depth-first: the view itself if it is a RecyclerView, then each child's lists in child
        // order; a view with no lists gives an empty list.
        fun lists(view: View): List<RecyclerView> = listOfNotNull(view as? RecyclerView) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { lists(group.getChildAt(it)) } } ?: emptyList())
        // Only decoration counts above one are kept, so the expected value is an empty list and a
        // failure names the counts, e.g. [2] for one list with two dividers.
        assertEquals(listOf<Int>(), cards(kiosk).flatMap { lists(it.second.itemView) }.map { it.itemDecorationCount }.filter { it > 1 })
        // All texts per card type, flattened across the cards of that type; the first assertion
        // passes the whole map as its message, so a failure shows what each card held.
        val shown = cards(kiosk).groupBy({ it.first }, { texts(it.second.itemView) }).mapValues { it.value.flatten() }
        assertTrue(shown.toString(), shown[KioskContentAdapter.DEMO]!!.contains("Free issue"))
        assertTrue(shown[KioskContentAdapter.FRONT_PAGE]!!.contains("Sunday 24. October"))
        assertTrue(shown[KioskContentAdapter.APPENDIX]!!.contains("Handballwoche Extra"))
        assertTrue(shown[KioskContentAdapter.RSS_LIST]!!.contains("Norway beat Denmark"))
        assertTrue(shown[KioskContentAdapter.CATEGORY_LIST]!!.containsAll(listOf("em", "Norway wins the opener")))
        assertTrue(shown[KioskContentAdapter.VIDEO]!!.contains("Highlights: Norway - Denmark"))
        // shadowOf(web) records the last address given to the WebView, since the shadow WebView
        // loads nothing itself.
        val web = card(kiosk, KioskContentAdapter.WEB).findViewById<WebView>(R.id.card_webview)
        assertEquals("http://127.0.0.1:8090/content/rss.xml", shadowOf(web).lastLoadedUrl)
        assertTrue(shown[KioskContentAdapter.AD]!!.contains("Cup tickets on sale"))
    }

    @Test
    fun theCoverImageCardTakesTheFrontPagesPlaceWhenConfigured() {
        // With cover_image_card set, the card list built at start must hold a COVER_IMAGE card and
        // no FRONT_PAGE card.
        kioskConfig.put("cover_image_card", true)
        val types = cards(startKiosk().get()).map { it.first }
        assertTrue(types.contains(KioskContentAdapter.COVER_IMAGE))
        assertFalse(types.contains(KioskContentAdapter.FRONT_PAGE))
    }

    @Test
    fun theCategoryFilterShowsOnlyThatCategorysTeasers() {
        val kiosk = startKiosk().get()
        // The filter item exists only once the kiosk has built its options menu, so it is awaited.
        idleUntil { shadowOf(kiosk).optionsMenu?.findItem(R.id.menu_filter) != null }
        val filter = shadowOf(kiosk).optionsMenu.findItem(R.id.menu_filter).subMenu!!
        // first() fails the test if the filter submenu has no entry titled league.
        val league = (0 until filter.size()).map { filter.getItem(it) }.first { it.title == "league" }
        // Selecting through onMenuItemSelected takes the same path as a tap in the options panel;
        // idling the main looper afterwards lets the list redraw with the filter applied.
        kiosk.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, league)
        shadowOf(Looper.getMainLooper()).idle()
        val shown = cards(kiosk).flatMap { texts(it.second.itemView) }
        // After filtering by league, a league teaser's text must show while the other category's
        // teaser and the RSS item's title must not.
        assertTrue(shown.toString(), shown.contains("All the results."))
        assertFalse(shown.contains("Norway wins the opener"))
        assertFalse(shown.contains("Norway beat Denmark"))
    }

    @Test
    fun theRssAndVideoCardsOpenTheirScreens() {
        val feed = File(standIns.folder, "rss.xml")
        // The first item of the feed, matched lazily so it stops at its own closing tag, and with
        // DOT_MATCHES_ALL so it can span lines.
        val item = Regex("<item>.*?</item>", RegexOption.DOT_MATCHES_ALL).find(feed.readText())!!.value
        // That item is replaced by 21 copies whose guids gain the suffixes -1 to -21, so each copy
        // stays distinct: a guid g becomes g-1 up to g-21. The test relies on the RSS card
        // offering show_all_news for a feed this long.
        feed.writeText(feed.readText().replace(item, (1..21).joinToString("") { item.replace("</guid>", "-$it</guid>") }))
        val kiosk = startKiosk().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        tap(card(kiosk, KioskContentAdapter.RSS_LIST), "Norway beat Denmark")
        // The tap starts its screen asynchronously; reading nextStartedActivity then removes that
        // start from the queue, so later checks see only later starts.
        idleUntil { app.peekNextStartedActivity() != null }
        assertEquals(RssDetailActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // The first show_all_news tap is expected to expand the card in place, which the collapse
        // label shows; only the second tap is checked to open RssActivity.
        tap(card(kiosk, KioskContentAdapter.RSS_LIST), kiosk.getString(R.string.show_all_news))
        idleUntil { texts(card(kiosk, KioskContentAdapter.RSS_LIST)).contains(kiosk.getString(R.string.collapse)) }
        tap(card(kiosk, KioskContentAdapter.RSS_LIST), kiosk.getString(R.string.show_all_news))
        assertEquals(RssActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // The video card may not be laid out yet, so the test waits until cards() finds it.
        idleUntil { cards(kiosk).map { it.first }.contains(KioskContentAdapter.VIDEO) }
        tap(card(kiosk, KioskContentAdapter.VIDEO), "Highlights: Norway - Denmark")
        val video = app.nextStartedActivity
        assertEquals(YoutubeDialogActivity::class.java.name, video.component!!.className)
        // The YouTube screen gets the video's id from the prepared content, hl-1, in the
        // YOUTUBE_VIDEO_ID_DIALOG extra.
        assertEquals("hl-1", video.getStringExtra("YOUTUBE_VIDEO_ID_DIALOG"))
    }

    @Test
    fun theWebCardsAppLinksOpenATitlesNewestIssueAndAnIssueByDate() {
        User.setCredentials("reader@example.org", "secret")
        kioskConfig.put("web_views", JSONArray(listOf("http://127.0.0.1:8090/content/rss.xml")))
        val kiosk = startKiosk().get()
        val web = card(kiosk, KioskContentAdapter.WEB).findViewById<WebView>(R.id.card_webview)
        // The shadow WebView loads nothing, so the client's onPageFinished is called by hand, as a
        // real load would call it, before any link is tapped.
        shadowOf(web).webViewClient.onPageFinished(web, "http://127.0.0.1:8090/content/rss.xml")
        // Hands the client an app-scheme link under title hbw, as a link tapped inside the page
        // would reach it; path picks the issue and the page.
        fun tapLink(path: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "handballwoche://www.handballwoche.no/titles/hbw/12/$path")
        // latest must resolve to the newest issue, 103, and a date to the issue of that day, 102;
        // both must open SpreadActivity with that catalog on page 2.
        for ((path, catalog) in listOf("latest/pages/2" to 103, "dates/2021-10-17/pages/2" to 102)) {
            tapLink(path)
            confirmDialog()
            val spread = nextStarted(SpreadActivity::class.java)
            assertEquals(catalog, (spread.getSerializableExtra(Keys.PROVISIONAL) as ProvisionalKt.ProvisionalItem).catalog)
            assertEquals(2, spread.getIntExtra(SpreadActivity.EXTRA_PAGE_TO_OPEN_ON_START, 0))
        }
        // The expected toast text, with the app's default term for a publication filled in.
        val notFound = kiosk.getString(R.string.publication_not_found, kiosk.getString(R.string.defaultPublicationTerm))
        // A date without an issue and an unknown publication number must each show that toast and
        // start no screen.
        for (path in listOf("dates/2021-10-18/pages/2", "publications/999/pages/1")) {
            // Clearing the toast record first lets the wait below see only the toast of this link.
            ShadowToast.reset()
            tapLink(path)
            idleUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(notFound, ShadowToast.getTextOfLatestToast())
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
        }
    }
}
