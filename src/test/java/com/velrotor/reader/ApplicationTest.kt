/*
 * Checks under Robolectric that the running application is the app's Application and that
 * ContextHolder holds it. It also checks what helpers read through it: the edition chosen by
 * screen width, a string resource, assets by URL, and the version code stored when tracking
 * starts.
 */
package com.velrotor.reader

import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.utilities.ApplicationTrackerHelper
import com.velrotor.reader.utilities.android.ResourcesUtilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The reader starts: its application keeps the context and resources the helpers read.
 */
@RunWith(RobolectricTestRunner::class)
class ApplicationTest {

    @Test
    fun theApplicationStartsWithItsResources() {
        assertTrue(RuntimeEnvironment.getApplication() is Application)
        assertEquals(RuntimeEnvironment.getApplication(), ContextHolder.instance.context)
        assertTrue(Application.isMobileEdition())
        // defaultPublicationsTerm is expected to read issues, checked through the phrase 2 issues.
        assertEquals("2 issues", ContextHolder.instance.appResources.getString(R.string.defaultPublicationsTerm).let { "2 $it" })

        assertTrue(ResourcesUtilities.getAsset("file:///android_asset/app_config.json")!!.bufferedReader().readText().contains("navigation"))
        assertNull(ResourcesUtilities.getAsset("https://example.org/app_config.json"))

        ApplicationTrackerHelper.getInstance().applicationStarted(AbstractTracker.StartingMethods.User)
        assertTrue(ApplicationTrackerHelper.getInstance().isRunning)
        // Starting the tracker stores the app's version code under latest_tracked_version_code.
        assertEquals(Application.getVersionCode(), ReaderPreferenceUtilities.getPreferencesInt("latest_tracked_version_code", 0))
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletsGetTheTabletEdition() {
        // With a smallest width of 600dp the app is not the mobile edition.
        assertTrue(!Application.isMobileEdition())
    }
}
