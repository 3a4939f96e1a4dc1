/*
 * Fills the pull-notification URL template by setting its ID through Replace, then passes the
 * result to URLHelper.enrichUrl and compares the output with the full expected URL. It also checks
 * that URLHelper.isValidHttpUrl accepts that URL and rejects a mailto link.
 */
package com.velrotor.reader.base.network

import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.utils.Replace
import no.handballwoche.areader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * URL templates filled as the kiosk fills its pull-notification URL: the call's own values and the shared ones.
 */
@RunWith(RobolectricTestRunner::class)
class URLHelperTest {

    @Test
    fun templatesAreFilled() {
        val context = RuntimeEnvironment.getApplication()
        ContextHolder.instance = ContextHolder(context)

        // ContextHolder.instance is set first, so the string resource and the helpers all use this
        // application context.
        val url = URLHelper.enrichUrl(Replace.`in`(context.getString(R.string.url_pull_notification))
                .replaceOptional("ID", "42")).format().toString()

        assertEquals("http://127.0.0.1:8090/content/pull_notification?app=no.handballwoche.areader&version=2012312384&platform=android&id=42", url)
        assertTrue(URLHelper.isValidHttpUrl(url))
        assertFalse(URLHelper.isValidHttpUrl("mailto:reader@example.org"))
        // A placeholder that occurs twice is filled at both places, and a non-string value such as
        // the Int 7 is written as its text.
        assertEquals("7 and 7", Replace.`in`("[ID] and [ID]").replaceOptional("ID", 7).format().toString())
    }

    @Test(expected = IllegalArgumentException::class)
    fun aRequiredPlaceholderMustBeThere() {
        // Unlike replaceOptional, replace throws IllegalArgumentException when the template lacks
        // the placeholder: QUERY is missing here, because the template only has TITLES.
        Replace.`in`("https://example.org/[TITLES]").replace("QUERY", "handball")
    }
}
