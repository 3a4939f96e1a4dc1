/*
 * Drives an issue's articles through the UI with the content server from StandIns. The first test
 * opens an article from its kiosk teaser, then checks that it is marked read, that the bookmark
 * menu stores it and that sharing puts a tokened link on the clipboard. The second test downloads
 * issue 103 directly and bookmarks two articles in the database. It then opens the bookmarks list
 * from the drawer, deletes an entry and undoes the delete, checks that a reused card is rebound
 * correctly, and checks that a delete has reached the database by the time the activity pauses.
 */
package com.velrotor.reader

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.fragments.helper.article.isRead
import com.velrotor.reader.ui.BookmarksActivity
import com.velrotor.reader.ui.BookmarksContentAdapter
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
 * The articles of an issue: read from a teaser, bookmarked, shared; the bookmarks kept, deleted and brought back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class ArticleTest {

    private val standIns = StandIns()

    @After
    fun stop() = standIns.close()

    @Test
    fun aTeaserOpensItsArticleWhichIsReadBookmarkedAndShared() {
        User.setCredentials("reader@example.org", "secret")
        val kiosk = startKiosk().get()
        tap(scrolledTo(kioskCards(kiosk)!!, "Norway wins the opener"), "Norway wins the opener")
        confirmDialog()
        val intent = nextStarted(DynamicArticleActivity::class.java)
        // The teaser's intent names the article by its ref, a-1.
        assertEquals("a-1", intent.getStringExtra(DynamicArticleActivity.EXTRA_ARTICLE_REF))
        val article = Robolectric.buildActivity(DynamicArticleActivity::class.java, intent).setup().get()
        idleUntil { texts(article.window.decorView).any { it.trim() == "Norway beat Denmark 31:25 in the opener of the championship." } }
        // Showing the article's text marks a-1 of issue 103 as read.
        assertTrue(isRead(103, "a-1"))

        shadowOf(article).clickMenuItem(R.id.menu_bookmark)
        // The bookmark menu stores a-1 in the database as the only bookmarked article.
        assertEquals(listOf("a-1"), DatabaseHelper.getDatabaseHelper().bookmarkedArticles.map { it.refID })

        shadowOf(article).clickMenuItem(R.id.menu_share)
        val share = nextStarted(ShareToClipboardActivity::class.java)
        Robolectric.buildActivity(ShareToClipboardActivity::class.java, share).setup()
        val link = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .primaryClip!!.getItemAt(0).text.toString()
        // The link points at the local server's share path for hbw, issue 103 and a-1, followed by
        // a hexadecimal token.
        assertTrue(link, link.matches(Regex("http://127.0.0.1:8090/share/hbw/103/a-1\\?token=token-[0-9a-f]+")))
    }

    @Test
    fun theBookmarksListDeletesAndUndoes() {
        User.setCredentials("reader@example.org", "secret")
        // The first provisional item of hbw issue 103 is downloaded without going through the
        // kiosk, and the test waits until its catalog holds four articles.
        val provisional = GenericComponentWrapper.getGenericComponent(RuntimeEnvironment.getApplication()).kioskRepository()
            .getSingleProvisional("hbw", 103).blockingGet().provisionalItems[0]
        DownloadManager().startDownload(provisional, false, false)
        runStartedServices()
        val database = DatabaseHelper.getDatabaseHelper()
        idleUntil { database.getCatalog("hbw", 103)?.let { database.getArticles(it).size } == 4 }
        // a-1 and a-2 are bookmarked in the database before the kiosk starts, so the list opens
        // with two cards.
        database.getArticles(database.getCatalog("hbw", 103)).filter { it.refID in listOf("a-1", "a-2") }.forEach { database.setBookmarked(it, true) }

        val kiosk = startKiosk().get()
        kiosk.openNavDrawer()
        tap(kiosk.findViewById(R.id.navdrawer_items_list), "Bookmarks")
        val controller = Robolectric.buildActivity(BookmarksActivity::class.java, nextStarted(BookmarksActivity::class.java)).setup()
        val bookmarks = controller.get()
        val list = bookmarks.findViewById<RecyclerView>(R.id.bookmarks_recycler_view)
        idleUntil { list.childCount == 2 }
        (list.adapter as BookmarksContentAdapter).delete(0) // a swipe
        idleUntil { list.childCount == 1 }
        // The footer bar reports the deletion, and its undo brings the list back to two cards.
        assertTrue(texts(bookmarks.findViewById(R.id.footerbar)).contains("1 bookmark deleted"))
        tap(bookmarks.findViewById(R.id.footerbar), bookmarks.getString(R.string.undo))
        idleUntil { list.childCount == 2 }
        // the card of a-2, which has no subtitle, shown again for a-1, as the list reuses cards: a-1's subtitle shows
        val card = list.findViewHolderForAdapterPosition(1) as BookmarksContentAdapter.ViewHolder
        (list.adapter as BookmarksContentAdapter).onBindViewHolder(card, 0)
        // Position 1's holder is rebound to position 0, so a stale empty subtitle would fail this
        // check.
        assertTrue(texts(card.itemView).contains("A clear win"))
        (list.adapter as BookmarksContentAdapter).delete(1)
        // Pausing the activity is the point at which the delete of position 1 is expected to have
        // reached the database, leaving one of the two bookmarks.
        controller.pause()
        assertEquals(1, database.bookmarkedArticles.size)
    }
}
