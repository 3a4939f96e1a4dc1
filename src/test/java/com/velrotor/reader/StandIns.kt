package com.velrotor.reader

import android.app.Activity
import android.app.Service
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter
import java.io.File
import java.net.URI
import kotlin.io.path.createTempDirectory
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import standin.auth.AuthStandIn
import standin.c1.C1StandIn
import standin.content.ContentStandIn

/**
 * The reader's servers and C1 on this machine, on a copy of the test content folder, as the app's resources name them.
 */
class StandIns : AutoCloseable {
    /**
     * Each instance works on its own temp copy, so a test's writes, like extra catalog articles,
     * never reach the next test; close deletes it.
     */
    val folder: File = createTempDirectory().toFile().also { File("src/test/resources/content").copyRecursively(it, true) }
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The ports come from the app's own URL resources, so the app reaches these servers unchanged.
     */
    val content = ContentStandIn(URI(context.getString(R.string.url_content_api)).port, folder)
    val auth = AuthStandIn(URI(context.getString(R.string.url_authenticate)).port, folder)
    /**
     * C1 starts knowing the one account the tests log in with.
     */
    val c1 = C1StandIn(URI(context.getString(R.string.celera_one_base_url)).port).apply { addUser("reader@example.org", "secret") }

    /**
     * The servers stop before the folder they serve is deleted.
     */
    override fun close() {
        content.stop()
        auth.stop()
        c1.stop()
        folder.deleteRecursively()
    }
}

/** Runs the main thread until the condition holds (the app's work on other threads comes back to it). */
fun idleUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
    // The deadline is in real time, because the app's other threads run in real time while the
    // main looper's clock is only advanced here.
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        // Advancing the main looper 20 ms runs its tasks due by then. The sleep below gives other
        // threads time to post back.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (condition()) return
        // The condition is always checked at least once, even with a timeout of 0.
        if (System.currentTimeMillis() > end) throw AssertionError("not reached in $timeoutMillis ms")
        Thread.sleep(20)
    }
}

/** The activity the app started last, created and shown as the system would. */
fun <T : Activity> startedActivity(type: Class<T>): ActivityController<T> {
    // nextStartedActivity removes the intent, so each started activity is taken only once.
    val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ?: throw AssertionError("no activity started")
    if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}, not ${type.name}")
    return Robolectric.buildActivity(type, intent).setup()
}

/** The texts a view shows, the visible ones only, in their order. */
fun texts(view: View): List<String> = when {
    // An invisible group hides its children, so they are skipped with it.
    view.visibility != View.VISIBLE -> emptyList()
    // Blank texts are dropped, so empty labels never take a place like first().
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The shown view under [view] whose text is [text], or null. */
fun viewWithText(view: View, text: String): View? = when {
    view.visibility != View.VISIBLE -> null
    // Only the whole text matches; the first match in depth-first order wins.
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { viewWithText(view.getChildAt(it), text) }
    else -> null
}

/** Taps the shown text [text] under [root] as a user would: the nearest view around it that reacts to a tap gets it. */
fun tap(root: View, text: String) {
    var view: View? = viewWithText(root, text) ?: throw AssertionError("\"$text\" is not shown")
    // Climbs to the nearest ancestor with a click listener, where a touch on the text would land.
    // It fails if none exists up to the root.
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    (view ?: throw AssertionError("\"$text\" does not react to a tap")).performClick()
}

/** Runs the services the app started, as the system would. */
fun runStartedServices() {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    while (true) {
        // Each started service is taken once. Services started while one runs are picked up by the
        // next pass.
        val intent = app.nextStartedService ?: return
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)
    }
}

/** The app started from its launcher to the kiosk, shown on its first issue's tab once that tab shows its cards. */
fun startKiosk(): ActivityController<KioskActivity> {
    // The splash screen starts the kiosk, which is then built from the intent it sent.
    Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
    val kiosk = startedActivity(KioskActivity::class.java)
    val pager = kiosk.get().findViewById<ViewPager>(R.id.kiosk_view_pager)
    // The first issue tab is at position 1, so more than one tab must exist before it is shown.
    idleUntil { (pager.adapter?.count ?: 0) > 1 }
    pager.currentItem = 1
    // The cards exist only once the tab's fragment is created and its list has an adapter.
    idleUntil { kioskCards(kiosk.get())?.adapter != null }
    return kiosk
}

/** The cards of the kiosk's first issue tab. */
fun kioskCards(kiosk: KioskActivity): RecyclerView? =
    (kiosk.findViewById<ViewPager>(R.id.kiosk_view_pager).adapter as KioskFragmentAdapter).getRegisteredFragment(1)?.view
        ?.findViewById(R.id.kiosk_content_recycler_view)

/** Runs the app, and the services it starts, until it starts an activity of that type; returns its intent. */
fun nextStarted(type: Class<out Activity>): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    // Services run on every pass, since a screen may start only after work a service does, like a
    // download.
    idleUntil { runStartedServices(); app.peekNextStartedActivity() != null }
    // Fails if the next activity is of another type; its intent is taken either way.
    return app.nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }
}

/** Taps [entry] in the drawer of [activity]; returns the screen it starts, shown as the system would. */
fun <T : Activity> fromDrawer(activity: BaseActivity, entry: String, type: Class<T>): T {
    activity.openNavDrawer()
    tap(activity.findViewById(R.id.navdrawer_items_list), entry)
    return Robolectric.buildActivity(type, nextStarted(type)).setup().get()
}

/** Scrolls the list, as a user would, until it shows [text]; returns the list. */
fun scrolledTo(list: RecyclerView, text: String): RecyclerView {
    // Scrolls one position at a time, at most through all items, and stops once the text shows.
    // The list is returned even if the text was not found, so callers fail at their own lookup.
    for (position in 0 until (list.adapter?.itemCount ?: 0)) {
        if (viewWithText(list, text) != null) break
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
    }
    return list
}

/** Shows the pager's tab of that title, as a user's swipe to it would; returns its position. */
fun showTab(pager: ViewPager, title: String): Int {
    // first throws if no tab has that title.
    val position = (0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it) == title }
    pager.currentItem = position
    return position
}

/** The login screen on the tab of that title and fragment, with the tab's fields filled and its button tapped. */
fun login(intent: Intent, tab: Int, type: Class<out Fragment>, vararg fields: Pair<Int, String>): LoginBuyActivity {
    val login = Robolectric.buildActivity(LoginBuyActivity::class.java, intent).setup().get()
    // tab is a string resource id; its text is the tab's title.
    showTab(login.findViewById(R.id.login_buy_pager), login.getString(tab))
    // The fragment is looked up again each time, since the pager creates it only after its tab is
    // shown.
    val page = { login.supportFragmentManager.fragments.firstOrNull { type.isInstance(it) }?.view }
    idleUntil { page() != null }
    for ((id, text) in fields) page()!!.findViewById<EditText>(id).setText(text)
    // A page without a login button is left filled but not submitted.
    page()!!.findViewById<View>(R.id.login_button)?.performClick()
    return login
}

/** Waits for the alert dialog and taps its positive button, as a user confirms it. */
fun confirmDialog() {
    // Takes the latest dialog only, and waits until it is showing.
    idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}
