/*
 * parseDeepLink turns a link path into a flat string map. A titles path yields customer, title and
 * argument, plus catalog or date, page or article when present. A control path yields goto, and an
 * unknown path yields an empty map.
 */
package com.velrotor.reader.parsers

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Deep links into the reader: an issue by catalog or date, a page or an article in it, search, app control.
 */
class DeepLinkParserTest {

    @Test
    fun linksToIssuesPagesAndArticles() {
        assertEquals(mapOf("customer" to "hbw", "title" to "hbw/12", "argument" to "open", "catalog" to "345", "page" to "7"),
                parseDeepLink("/titles/hbw/12/publications/345/pages/7"))
        assertEquals(mapOf("customer" to "hbw", "title" to "hbw/12", "argument" to "open", "date" to "20211024", "article" to "a-9"),
                parseDeepLink("/titles/hbw/12/dates/20211024/articles/a-9"))
        // When an articles path has no article id, article is the empty string and neither catalog
        // nor date is set.
        assertEquals(mapOf("customer" to "hbw", "title" to "hbw/12", "argument" to "open", "article" to ""),
                parseDeepLink("/titles/hbw/12/latest/articles"))
        // A bare title path gives the argument show instead of open.
        assertEquals(mapOf("customer" to "hbw", "title" to "hbw/12", "argument" to "show"), parseDeepLink("/titles/hbw/12"))
    }

    @Test
    fun searchControlAndUnknownLinks() {
        assertEquals(mapOf("customer" to "hbw", "title" to "hbw/12", "argument" to "search"), parseDeepLink("/titles/hbw/12/search"))
        // The goto value is percent-decoded, so %2F becomes a slash.
        assertEquals(mapOf("argument" to "control", "goto" to "settings/login"), parseDeepLink("/control/goto/settings%2Flogin"))
        // /latest yields only the argument open, with no customer or title.
        assertEquals(mapOf("argument" to "open"), parseDeepLink("/latest"))
        assertEquals(emptyMap<String, String>(), parseDeepLink("/somewhere"))
    }
}
