/*
 * Tests DatabaseHelper on a fresh helper using catalogs and articles built by two small factories.
 * The first test saves three issues of which one is partial, queries them by raw SQL clauses, and
 * searches their articles with SearchHelper.searchLocal. It then bookmarks an article, persists
 * the auto-delete-prevention flag and deletes one issue's content. The second test writes page
 * files into Storage to see when an issue counts as complete. The third runs AutoDelete before and
 * after setting the AUTO_DELETE preference to 30 days.
 */
package com.velrotor.reader.base.database

import android.os.AsyncTask
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.AbstractCatalogData.PartialContent
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.Image
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.preferences.ReaderPreferences
import com.velrotor.reader.base.utils.AutoDelete
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.storage.Storage
import java.util.Date
import com.velrotor.reader.ui.SearchHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The library's database: downloaded issues and their articles, searched as the library searches them, bookmarks.
 */
@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {

    private val database: DatabaseHelper

    init {
        ContextHolder.instance = ContextHolder(RuntimeEnvironment.getApplication())
        // The helper is reopened so that this test does not see rows from an earlier test.
        database = freshDatabaseHelper()
    }

    /**
     * Only the issue number, the publication date and the partial-content state vary between
     * catalogs. The date also ends up in formattedTitle, for example "Handballwoche 2021-10-24".
     */
    private fun catalog(number: Int, published: String, content: PartialContent = PartialContent.Full) =
        Catalog(0, "hbw", number, 12, "Handballwoche $published", "Handballwoche", published, 1200, 1600, 2, 1, content, false, 0)

    private fun article(catalog: Int, ref: String, title: String, content: String, priority: Int, images: List<Image> = emptyList()) =
        Article("hbw", catalog, ref, null, title, null, content, priority, null, images)

    /**
     * The task is never executed; it only fills the AsyncTask parameter that searchLocal takes.
     */
    private val searching = object : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? = null
    }

    @Test
    fun issuesArticlesSearchAndBookmarks() {
        val older = catalog(102, "2021-10-17")
        val newer = catalog(103, "2021-10-24")
        database.saveCatalog(older)
        database.saveCatalog(newer)
        // Issue 104 is saved as Partial, so the query below filters it out.
        database.saveCatalog(catalog(104, "2021-10-31", PartialContent.Partial))
        database.saveArticles(older, listOf(article(102, "a-1", "Trondheim hosts the final", "<p>A full hall in <b>Trondheim</b>.</p>", 1)))
        database.saveArticles(newer, listOf(
            article(103, "b-1", "Norway wins", "<p>Norway beat Denmark in Trondheim.</p>", 2, listOf(Image(800, 600, "m.jpg", "l.jpg"))),
            article(103, "b-2", "Coach interview", "<p>About the season.</p>", 1)))

        // The where clause is raw SQL on the partialcontent column, and "published DESC" puts
        // 2021-10-24 (103) before 2021-10-17 (102).
        val full = database.getCatalogs(null, "published DESC", "partialcontent = '" + PartialContent.Full.name + "'").toMutableList()
        assertEquals(listOf(103, 102), full.map { it.catalog })
        assertEquals("Handballwoche 2021-10-24", database.getCatalog("hbw", 103)!!.formattedTitle)
        assertNull(database.getCatalog("hbw", 555))
        // Of issue 103's articles, only b-1 has an image, and it also has the higher priority (2
        // against 1).
        assertEquals("b-1", database.getTopPriorityArticleWithImage(newer)!!.refID)

        // Both articles mention Trondheim; the results follow the order of the catalog list, so
        // 103's b-1 comes before 102's a-1.
        val found = SearchHelper.searchLocal(full, "Trondheim", searching)
        assertEquals(listOf("b-1", "a-1"), found.map { it.refID })
        assertEquals(102, found[1].catalog.catalog)
        assertTrue(SearchHelper.searchLocal(full, "volleyball", searching).isEmpty())

        database.setBookmarked(found[0], true)
        assertEquals(listOf("b-1"), database.getBookmarkedArticles().map { it.refID })

        // The flag is changed on the object first; the update call is what writes it to the
        // database, as the re-read on the next lines shows.
        newer.autoDeletePrevention = true
        assertTrue(database.updateCatalogPreventAutoDeleteState(newer))
        assertTrue(database.getCatalog("hbw", 103)!!.autoDeletePrevention)

        // Only the articles of issue 103 are removed. The catalog objects in full are unchanged,
        // yet the same search now finds only a-1.
        database.deleteCatalogContent(newer)
        assertFalse(database.hasArticles(newer, null))
        assertTrue(database.hasArticles(older, null))
        assertEquals(listOf("a-1"), SearchHelper.searchLocal(full, "Trondheim", searching).map { it.refID })
    }

    @Test
    fun anIssueIsCompleteWhenAllItsFilesArePresent() {
        val issue = catalog(103, "2021-10-24")
        // A freshly built catalog has none of its files in Storage.
        assertFalse(issue.checkAllFilesExist())
        val storage = Storage.getInstance()
        storage.getFile(issue.directory + "/pages").mkdirs()
        storage.getFile(issue.directory + "/catalog.xml").writeText("<catalog/>")
        storage.getFile(issue.getPageFile(1)).writeBytes(byteArrayOf(1, 2, 3))
        // With catalog.xml and page 1 written, page 2 is the only page reported as missing.
        assertEquals(listOf(2), issue.undownloadedPages)
        // An empty page file counts as present for checkAllFilesExist.
        storage.getFile(issue.getPageFile(2)).writeBytes(ByteArray(0))
        assertTrue(issue.checkAllFilesExist())
        // The zero-byte page 2 is treated as blank and removed, so it is listed as undownloaded
        // again.
        assertTrue(issue.deletePotentialBlankPages())
        assertEquals(listOf(2), issue.undownloadedPages)
    }

    @Test
    fun oldIssuesAreDeletedUnlessKept() {
        // Issues 101 and 102 are 40 days old; issue 103 is 2 days old.
        val old = catalog(101, DateHelper.subtractDays(Date(), 40))
        val kept = catalog(102, DateHelper.subtractDays(Date(), 40)).also { it.autoDeletePrevention = true }
        val recent = catalog(103, DateHelper.subtractDays(Date(), 2))
        listOf(old, kept, recent).forEach { database.saveCatalog(it) }
        Storage.getInstance().getFile(old.directory).mkdirs()

        // With the preference still at its default, this run deletes nothing.
        AutoDelete().run()
        assertEquals(3, database.getCatalogs(null, null, null).size)

        // Once the limit is 30 days, issue 101 (40 days old) goes, together with its directory.
        // Issue 102 is kept by its prevention flag, and issue 103 is too recent to delete.
        ReaderPreferenceUtilities.setPreferenceValue(ReaderPreferences.AUTO_DELETE, "30")
        AutoDelete().run()
        assertEquals(listOf(102, 103), database.getCatalogs(null, "catalog", null).map { it.catalog })
        assertFalse(Storage.getInstance().doesFileExists(old.directory))
    }
}
