/*
 * Runs FullRSS against a ContentStandIn server on the port of rss_url. The test fetches and parses
 * the feed with the default time zone set to UTC, saves the raw bytes to Storage and marks an item
 * as read. Refetching the feed must keep that read state. A second test checks that truncated XML
 * is refused while parsing.
 */
package com.velrotor.reader.base.model

import com.velrotor.reader.R
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.utils.storage.Storage
import java.io.File
import java.io.IOException
import java.net.URI
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.content.ContentStandIn

/**
 * The RSS feed as the kiosk loads it: fetched from the content stand-in, parsed, kept, and read items remembered.
 */
@RunWith(RobolectricTestRunner::class)
class FullRSSTest {

    private val context = RuntimeEnvironment.getApplication()
    private val content = File("src/test/resources/content")
    private val standIn: ContentStandIn

    init {
        ContextHolder.instance = ContextHolder(context)
        standIn = ContentStandIn(URI(context.getString(R.string.rss_url)).port, content)
    }

    @After
    fun stop() = standIn.stop()

    @Test
    fun theFeedIsFetchedParsedAndKept() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Parsing under UTC makes the expected date and time fixed, for example 18:30. The finally
        // block restores the zone even when the fetch throws.
        val parser = try { FullRSS.getFullRSSItems() } finally { TimeZone.setDefault(zone) }
        val items = parser.fullRSSItems
        assertEquals(listOf("hbw-rss-3", "hbw-rss-2"), items.map { it.guid })
        val first = items[0]
        assertEquals("Norway beat Denmark", first.title)
        assertEquals("EM", first.category)
        assertEquals("2021-10-24", first.publishedDate)
        assertEquals("18:30", first.publishedTime)
        assertEquals(800, first.imageSize.height)
        assertEquals("http://127.0.0.1:8090/content/images/3.jpg", first.image)
        // The second item has no image, so its image is null rather than an empty string.
        assertNull(items[1].image)

        FullRSS.saveRSSItemsToStorage(parser)
        val kept = Storage.getInstance().getFile("rss/full_rss" + FullRSS.xmlFileNameSuffix() + ".xml")
        // The stored file is byte for byte identical to the served rss.xml, and its name carries
        // the suffix from xmlFileNameSuffix.
        assertArrayEquals(File(content, "rss.xml").readBytes(), kept.readBytes())

        assertFalse(first.isRead)
        first.hasBeenRead()
        // The read mark survives a new fetch. items[1] is a separate item and stays unread.
        assertTrue(FullRSS.getFullRSSItems().fullRSSItems[0].isRead)
        assertFalse(items[1].isRead)
    }

    @Test(expected = IOException::class)
    fun aBrokenFeedIsRefused() {
        // The input is cut off mid-element, so the parser constructor throws an IOException.
        com.velrotor.reader.base.parser.FullRSSParser("<rss><item><title>cut off".toByteArray())
    }
}
