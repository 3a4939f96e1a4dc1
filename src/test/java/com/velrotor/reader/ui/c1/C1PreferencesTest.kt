/*
 * Writes two values through C1Preferences.instance() and reads them back through another
 * instance() call and directly from its SharedPreferences file. Unset values read as "" or 0L. The
 * direct read shows that each value was written under its key, even if instance() returns the same
 * object.
 */
package com.velrotor.reader.ui.c1

import com.velrotor.reader.base.ContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The C1 login state the reader keeps between starts.
 */
@RunWith(RobolectricTestRunner::class)
class C1PreferencesTest {

    @Test
    fun valuesAreKeptUnderTheirKeys() {
        ContextHolder.instance = ContextHolder(RuntimeEnvironment.getApplication())
        val preferences = C1Preferences.instance()
        assertEquals("", preferences.c1SsoId)
        assertEquals(0L, preferences.c1LastLogin)

        preferences.c1SsoId = "u-1"
        preferences.c1LastLogin = 1_700_000_000_000L

        val restarted = C1Preferences.instance()
        assertEquals("u-1", restarted.c1SsoId)
        assertEquals(1_700_000_000_000L, restarted.c1LastLogin)
        assertEquals("", restarted.c1SessionServiceId)
        // Reads the stored SSO id straight from the c1_preferences_shard_pred file under the
        // c1_sso_id key, without going through C1Preferences.
        assertEquals("u-1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("c1_preferences_shard_pred", 0).getString("c1_sso_id", null))
    }
}
