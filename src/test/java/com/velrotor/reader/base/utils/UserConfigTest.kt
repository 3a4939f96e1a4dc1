/*
 * Reads the navigation from AppConfig, then steps UserConfig through one sequence: defaults,
 * saving a region, switching kiosk, saving a tab. Every save persists, and the later assertions
 * depend on the earlier saves, so the steps cannot be reordered.
 */
package com.velrotor.reader.base.utils

import com.velrotor.reader.base.ContextHolder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The configuration as the kiosk reads it: its kiosks, their regions and titles, and the user's choices.
 */
@RunWith(RobolectricTestRunner::class)
class UserConfigTest {

    @Test
    fun titlesFollowTheChosenKioskAndRegion() {
        ContextHolder.instance = ContextHolder(RuntimeEnvironment.getApplication())
        val navigation = AppConfig.config.navigation
        assertEquals("Handballwoche", navigation.getItem("nav_drawer_item_start")!!.optString("toolbar_title"))
        // Navigation items can be looked up by id or by index, and index 0 is the start kiosk.
        assertEquals("nav_drawer_item_start", navigation.getItem(0).optString("id"))

        assertEquals("nav_drawer_item_start", UserConfig.getSelectedKiosk())
        // -1 means no region has been saved. In that case getTitlesFromSelectedRegion is null,
        // while getTitles still gives both titles of the kiosk.
        assertEquals(-1, UserConfig.getSelectedRegion("nav_drawer_item_start"))
        assertNull(UserConfig.getTitlesFromSelectedRegion("nav_drawer_item_start"))
        assertArrayEquals(arrayOf("hbw/12", "hbw/13"), UserConfig.getTitles("nav_drawer_item_start"))

        // Saving region index 1 for the start kiosk limits both getTitles and
        // getTitlesFromSelectedRegion to hbw/12.
        UserConfig.saveSelectedRegion(1, "nav_drawer_item_start")
        assertArrayEquals(arrayOf("hbw/12"), UserConfig.getTitles("nav_drawer_item_start"))
        assertArrayEquals(arrayOf("hbw/12"), UserConfig.getTitlesFromSelectedRegion("nav_drawer_item_start"))

        // Saving the archive kiosk also changes navigation.selectedKiosk. getAllTitles and
        // getTitlesFromFirstKiosk still give both titles, whatever is selected.
        UserConfig.saveSelectedKiosk("nav_drawer_item_archive")
        assertEquals("nav_drawer_item_archive", navigation.selectedKiosk.optString("id"))
        assertArrayEquals(arrayOf("hbw/12"), UserConfig.getTitles(UserConfig.getSelectedKiosk()))
        assertArrayEquals(arrayOf("hbw/12", "hbw/13"), UserConfig.getAllTitles())
        assertArrayEquals(arrayOf("hbw/12", "hbw/13"), UserConfig.getTitlesFromFirstKiosk())

        // Tabs are saved per kiosk. The archive has nothing saved, so it returns the default
        // passed in, 1.
        UserConfig.saveSelectedTab(2, "nav_drawer_item_start")
        assertEquals(2, UserConfig.getSelectedTab("nav_drawer_item_start", 0))
        assertEquals(1, UserConfig.getSelectedTab("nav_drawer_item_archive", 1))
        assertEquals("#C8102E", AppConfig.config.settings.getJSONObject("category_colors").getString("em"))
    }
}
