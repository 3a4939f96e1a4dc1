/*
 * Runs AuthenticateManager against an AuthStandIn server listening on the port of the
 * url_authenticate string, with credentials stored through User between calls. A single test walks
 * through a sequence of cases. Without credentials, the call is refused with an empty message.
 * Valid credentials open issue 103, but issue 201 is refused when asked with the extra arguments.
 * A wrong password is refused by both the authenticate and the validate methods. A subscription
 * number alone is accepted. Once the server is stopped, the failure arrives as an IOException. The
 * cases depend on this order, because each one changes the saved credentials for the ones that
 * follow.
 */
package com.velrotor.reader.base.authenticate

import com.squareup.moshi.Moshi
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.base.database.DatabaseHelper
import java.io.File
import java.io.IOException
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import standin.auth.AuthStandIn

/**
 * The paywall as the app asks it: the saved credentials against the authentication stand-in at the configured address.
 */
@RunWith(RobolectricTestRunner::class)
class AuthenticateManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val standIn: AuthStandIn
    private val manager: AuthenticateManager

    init {
        // ContextHolder is set before any other object in this block is constructed.
        ContextHolder.instance = ContextHolder(context)
        standIn = AuthStandIn(URI(context.getString(R.string.url_authenticate)).port, File("src/test/resources/content"))
        val retrofit = Retrofit.Builder().baseUrl("http://127.0.0.1/")
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build())).build()
        val appResources = AppResources(context, VolatileResources(context.resources))
        val contentApi = retrofit.create(ContentApi::class.java)
        val database = DatabaseHelper.getDatabaseHelper()
        manager = AuthenticateManager_Factory.newInstance(retrofit.create(AuthenticateApi::class.java),
            KioskRepository(contentApi, database, TeaserRepository(contentApi, appResources, database), appResources),
            Navigator(context), UserPreferences(), appResources)
    }

    @After
    fun stop() = standIn.stop()

    /**
     * Runs the suspending block to completion and returns the exception it threw, or null when it
     * finished normally.
     */
    private fun refusal(block: suspend () -> Unit): Exception? = runCatching { runBlocking { block() } }.exceptionOrNull() as Exception?

    @Test
    fun issuesOpenOnlyWhenTheServiceSaysYes() {
        // With nothing saved, the refusal is an AuthenticationException whose message is the empty
        // string.
        assertEquals("", (refusal { manager.authenticateWithSavedCredentials("hbw", 103) } as AuthenticationException).message)

        User.setCredentials("reader@example.org", "secret")
        runBlocking { manager.authenticateWithSavedCredentials("hbw", 103) }
        runBlocking { manager.validateUserWithSavedCredentials(ValidationSource.Rss.source) }
        // The same credentials are refused for issue 201 only when the call passes the extra query
        // part and flag.
        assertEquals("Your subscription does not include this issue",
            (refusal { manager.authenticateWithSavedCredentials("hbw", 201, "&forcenew=true", true) } as AuthenticationException).message)

        User.setCredentials("reader@example.org", "wrong")
        // The `!!` makes the test fail at once if a wrong password is ever accepted.
        assertEquals("Wrong e-mail or password", refusal { manager.authenticateWithSavedCredentials("hbw", 103) }!!.message)
        assertEquals("Wrong e-mail or password", refusal { manager.validateUserWithSavedCredentials(null) }!!.message)

        User.setCredentials(null, null)
        // The credentials are cleared first, so this call relies on the subscription number alone.
        User.setSubscription("SUB-4711")
        runBlocking { manager.authenticateWithSavedCredentials("hbw", 201) }

        // After the server stops, the connection fails before any answer arrives, so the error is
        // an IOException rather than an AuthenticationException.
        standIn.stop()
        assertTrue(refusal { manager.authenticateWithSavedCredentials("hbw", 201) } is IOException)
    }
}
