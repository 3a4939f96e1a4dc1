/*
 * tapSetting finds a preference's row in the PreferenceFragment's ListView by matching adapter
 * items against findPreference(key). It then clicks that row and drains the main looper. The
 * single test sets credentials, opens the settings from the drawer and taps the settings in
 * sequence. Each tap is checked against what it governs: a stored boolean, JobScheduler jobs, the
 * tracking flag, the link given to WebActivity, a dialog, the credentials and the version screen.
 */
package com.velrotor.reader.ui

import android.app.job.JobScheduler
import android.preference.PreferenceFragment
import android.widget.ListView
import com.velrotor.reader.R
import com.velrotor.reader.StandIns
import com.velrotor.reader.VersionActivity
import com.velrotor.reader.activityhelper.Keys
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.confirmDialog
import com.velrotor.reader.fromDrawer
import com.velrotor.reader.nextStarted
import com.velrotor.reader.startKiosk
import com.velrotor.reader.texts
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
import org.robolectric.shadows.ShadowDialog

/**
 * The settings of the drawer: each one kept, and doing what it governs; the version screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class SettingsTest {

    private val standIns = StandIns()

    @After
    fun stop() = standIns.close()

    /** A tap on the setting of that key, in the settings' list. */
    private fun tapSetting(settings: SettingsActivity, key: String) {
        val fragment = settings.fragmentManager.findFragmentById(R.id.container) as PreferenceFragment
        val list = fragment.view!!.findViewById<ListView>(android.R.id.list)
        // first throws NoSuchElementException when the key has no row, so a missing preference
        // fails the test here.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == fragment.findPreference(key) }
        list.performItemClick(null, position, 0)
        // Drains the main looper so that the click's effects happen before the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun eachSettingIsKeptAndDoesItsJob() {
        // Credentials are set before the start, so that sign_out has something to remove.
        User.setCredentials("reader@example.org", "secret")
        val kiosk = startKiosk().get()
        val settings = fromDrawer(kiosk, "Settings", SettingsActivity::class.java)

        tapSetting(settings, "download_on_mobile_network")
        assertTrue(ReaderPreferenceUtilities.getPreferenceBoolean("download_on_mobile_network", false))

        val jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)
        tapSetting(settings, "com.velrotor.reader.use_auto_download")
        // Turning auto-download on schedules exactly one job, and the second tap cancels it.
        assertEquals(1, jobs.allPendingJobs.size)
        tapSetting(settings, "com.velrotor.reader.use_auto_download")
        assertTrue(jobs.allPendingJobs.isEmpty())

        // Read before the tap and compared with its negation, so the check holds whatever the
        // default is.
        val tracking = AppPrefs.instance().trackingEnabled
        tapSetting(settings, "com.velrotor.reader.google_analytics_enabled")
        assertEquals(!tracking, AppPrefs.instance().trackingEnabled)

        tapSetting(settings, "privacy_policy")
        assertEquals(settings.getString(R.string.privacy_policy_url), nextStarted(WebActivity::class.java).getStringExtra(Keys.LINK))

        tapSetting(settings, "open_source_licenses")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        tapSetting(settings, "sign_out")
        confirmDialog()
        // Idles again after the confirmation, so that the sign-out completes before credentials
        // are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(User.hasCredentials())

        tapSetting(settings, "app_summary")
        // The intent that the tap started is built into a VersionActivity here, and its screen
        // must show the app name with its version and build number.
        val version = Robolectric.buildActivity(VersionActivity::class.java, nextStarted(VersionActivity::class.java)).setup().get()
        assertTrue(texts(version.window.decorView).contains("Handballwoche 1.6.5 (2012312384)"))
    }
}
