/*
 * Each test starts the kiosk and calls refusedIssue, which taps a section of the first card,
 * confirms the dialog and takes the intent that starts LoginBuyActivity. The shared login helper
 * then opens that screen on a tab and fills its fields. Afterwards the tests check the result
 * handed back to the kiosk, the User state and the sessions recorded by standIns.c1. The helpers
 * have to run in this order, because backToTheKiosk needs the same intent that refusedIssue
 * returned.
 */
package com.velrotor.reader.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.StandIns
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.confirmDialog
import com.velrotor.reader.idleUntil
import com.velrotor.reader.login.StandardLoginFragment
import com.velrotor.reader.kioskCards
import com.velrotor.reader.login
import com.velrotor.reader.nextStarted
import com.velrotor.reader.startKiosk
import com.velrotor.reader.texts
import com.velrotor.reader.ui.c1.C1Preferences
import com.velrotor.reader.ui.c1.CustomC1Connector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The paywall's login screen: each way in, through the authentication service and C1, back to the refused issue;
 * the buy tab; the sign-out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class LoginTest {

    private val standIns = StandIns()

    @After
    fun stop() = standIns.close()

    /** The user taps the issue's second section page; the paywall refuses and the login screen comes. */
    private fun refusedIssue(kiosk: KioskActivity): Intent {
        val sections = kioskCards(kiosk)!!.findViewById<RecyclerView>(R.id.sections_recycler_view)
        // Sections are bound asynchronously, so the test waits for a child before clicking the
        // first one.
        idleUntil { sections.childCount > 0 }
        sections.getChildAt(0).performClick()
        confirmDialog()
        return nextStarted(LoginBuyActivity::class.java)
    }

    /** The login screen gives its result back to the kiosk, which opens the issue. */
    private fun backToTheKiosk(kiosk: KioskActivity, intent: Intent, login: LoginBuyActivity) {
        idleUntil { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        // The test passes the login's result intent back to the kiosk itself, as the activity
        // result that reopens the issue.
        shadowOf(kiosk).receiveResult(intent, Activity.RESULT_OK, shadowOf(login).resultIntent)
        confirmDialog()
        // The issue opens in SpreadActivity at page 2. If the extra were missing, the default 0
        // would make this fail.
        assertEquals(2, nextStarted(SpreadActivity::class.java).getIntExtra(SpreadActivity.EXTRA_PAGE_TO_OPEN_ON_START, 0))
    }

    @Test
    fun aRefusedIssueOpensAfterTheLoginWithEMailAndPasswordThroughC1() {
        val kiosk = startKiosk().get()
        val intent = refusedIssue(kiosk)
        CustomC1Connector.instance.trackingId = null // as when the device's registration at the start failed
        val login = login(intent, R.string.login, StandardLoginFragment::class.java, R.id.login_email to "reader@example.org", R.id.login_password to "secret")
        backToTheKiosk(kiosk, intent, login)
        // The login created a session, and the server reports the stored global session id as
        // active.
        assertTrue(standIns.c1.isSessionActive(C1Preferences.instance().c1GlobalSessionId))
        // a later login, while the C1 session of this one is kept and was last checked long ago, goes through as well
        C1Preferences.instance().c1LastLogin = 0L
        // Reuses the same intent. The second login also has to finish the activity.
        val again = login(intent, R.string.login, StandardLoginFragment::class.java, R.id.login_email to "reader@example.org", R.id.login_password to "secret")
        idleUntil { again.isFinishing }
    }

    @Test
    fun aWrongPasswordShowsTheRefusalAndStays() {
        val kiosk = startKiosk().get()
        val login = login(refusedIssue(kiosk), R.string.login, StandardLoginFragment::class.java, R.id.login_email to "reader@example.org", R.id.login_password to "wrong")
        // With a wrong password, login_error becomes visible with non-empty text, the activity
        // stays open and no credentials are stored.
        idleUntil { login.findViewById<View>(R.id.login_error).isShown }
        assertTrue(texts(login.findViewById(R.id.login_error)).single().isNotEmpty())
        assertFalse(login.isFinishing)
        assertFalse(User.hasCredentials())
    }

    @Test
    fun aSubscriptionNumberAndAVoucherOpenTheIssue() {
        val kiosk = startKiosk().get()
        val intent = refusedIssue(kiosk)
        // A subscription number on its own tab returns to the kiosk and opens the issue, just as
        // the e-mail login does.
        backToTheKiosk(kiosk, intent, login(intent, R.string.subscription_number, SubscriptionFragment::class.java, R.id.login_code to "SUB-4711"))
        val voucher = login(intent, R.string.voucher, VoucherFragment::class.java, R.id.login_code to "HBW-GIFT")
        idleUntil { voucher.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(voucher).resultCode)
        // The voucher code is kept in User, exactly as it was typed.
        assertEquals("HBW-GIFT", User.getVoucher())
    }

    @Test
    fun theBuyTabHasNothingToBuy() {
        val kiosk = startKiosk().get()
        val login = login(refusedIssue(kiosk), R.string.buy, BuyFragment::class.java)
        assertTrue(texts(login.findViewById(R.id.login_buy_pager)).contains(login.getString(R.string.nothing_to_buy)))
        // The buy tab shows nothing_to_buy, and the server has recorded no purchase.
        assertTrue(standIns.c1.purchases().isEmpty())
    }

    @Test
    fun signOutEndsTheC1SessionAndTheNextOpenIsRefused() {
        val kiosk = startKiosk().get()
        val login = login(refusedIssue(kiosk), R.string.login, StandardLoginFragment::class.java, R.id.login_email to "reader@example.org", R.id.login_password to "secret")
        idleUntil { login.isFinishing }
        // The id is kept in a local so that the later check asks about this same session.
        val session = C1Preferences.instance().c1GlobalSessionId
        assertTrue(standIns.c1.isSessionActive(session))
        kiosk.showSignOutDialog()
        confirmDialog()
        // Signing out ends the session on the server asynchronously, so the test waits for it.
        idleUntil { !standIns.c1.isSessionActive(session) }
        assertFalse(User.hasCredentials())
        // After sign-out, the same tap leads to the login screen again. refusedIssue fails if it
        // does not.
        refusedIssue(kiosk)
    }
}
