/*
 * Drives the audio screens through the UI, with the content server from StandIns. floatingTitle
 * reads what the floating player shows, and row finds the list row for a title together with its
 * play/pause button. The tests play a podcast episode from the kiosk card, then pause it, seek it
 * and resume it in the full player. They also queue episodes from a podcast overview and remove
 * them in the queue, and they check that podcasts still show after the archive. The last test
 * plays a narrated article only after a login, then rebinds its row for an article without a page.
 */
package com.velrotor.reader

import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velrotor.reader.audio.ui.NarratedArticleItem
import com.velrotor.reader.audio.ui.NarratedArticlesGridAdapter
import com.velrotor.reader.audio.universe.AudioUniverseActivity
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity
import com.velrotor.reader.login.StandardLoginFragment
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter
import androidx.viewpager.widget.ViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The audio screens as a user taps through them: the kiosk's podcast card and narrated articles, the audio universe,
 * a podcast's overview and the queue, with the floating player following what plays.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class AudioScreensTest {

    private val standIns = StandIns()

    @After
    fun stop() = standIns.close()

    /**
     * Null while the floating player is hidden; otherwise its first text, the title of what plays.
     */
    private fun floatingTitle(activity: BaseActivity) =
        activity.findViewById<View>(R.id.floating_audio_player).takeIf { it.isShown }?.let { texts(it).firstOrNull() }

    /** The row of an audio list that shows [title]. */
    private fun row(root: View, title: String): View {
        // Climbs from the view that shows the title through its parents until one holds a
        // play/pause button; the !! and the cast fail the test if there is no such view.
        var view: View = viewWithText(root, title)!!
        while (view.findViewById<View>(R.id.audio_play_pause_button) == null) view = view.parent as View
        return view
    }

    @Test
    fun anEpisodeFromThePodcastCardPlaysAndTheFloatingPlayerFollowsIt() {
        val kiosk = startKiosk().get()
        idleUntil { viewWithText(scrolledTo(kioskCards(kiosk)!!, "The final"), "The final") != null }
        tap(kioskCards(kiosk)!!, "The final")
        val progress = kiosk.findViewById<ProgressBar>(R.id.floating_audio_progress)
        idleUntil { floatingTitle(kiosk) == "The final" && progress.progress == 1000 } // heard to its end
        // paused, then set back to the middle in the full player, it stays there until resumed
        kiosk.findViewById<View>(R.id.floating_audio_play_pause).performClick()
        // Tapping the floating player opens the full player as a fragment tagged audio_player.
        kiosk.findViewById<View>(R.id.floating_audio_player).performClick()
        idleUntil { kiosk.supportFragmentManager.findFragmentByTag("audio_player")?.view != null }
        val sheet = kiosk.supportFragmentManager.findFragmentByTag("audio_player")!!.requireView()
        val seekBar = sheet.findViewById<SeekBar>(R.id.audio_player_seek_bar)
        idleUntil { texts(sheet).first() == "The final" && seekBar.progress == 1000 }
        // With an increment of 500, one DPAD_LEFT key step moves the seek bar from 1000 to 500.
        seekBar.keyProgressIncrement = 500 // back to the middle
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        idleUntil { progress.progress == 500 }
        // Gives the progress a chance to leave 500 and swallows the failed wait, so the assert
        // below shows that the paused player stayed where it was set.
        runCatching { idleUntil(1000) { progress.progress != 500 } }
        assertEquals(500, progress.progress)
        // Resuming plays on from the middle to the end, at 1000.
        kiosk.findViewById<View>(R.id.floating_audio_play_pause).performClick()
        idleUntil { progress.progress == 1000 }
    }

    @Test
    fun theAudioUniverseOpensAPodcastWhoseEpisodesPlayAndQueueAndTheQueueRemovesThem() {
        val kiosk = startKiosk().get()
        val universe = fromDrawer(kiosk, "Listen", AudioUniverseActivity::class.java)
        idleUntil { viewWithText(universe.window.decorView, "Handball Talk") != null }
        tap(universe.window.decorView, "Handball Talk")
        val overview = Robolectric.buildActivity(PodcastOverviewActivity::class.java, nextStarted(PodcastOverviewActivity::class.java)).setup().get()
        idleUntil { viewWithText(overview.window.decorView, "The opener") != null }
        tap(overview.window.decorView, "The opener")
        // Playback counts as started once the player's position passes 0.
        idleUntil { floatingTitle(overview) == "The opener" && overview.audioPlayerHelper.player.currentPosition > 0 }
        // Tapping play on a second episode while one plays adds it to the queue behind the first,
        // as the queue check shows.
        row(overview.window.decorView, "The final").findViewById<View>(R.id.audio_play_pause_button).performClick()
        idleUntil { overview.audioPlayerHelper.getQueue().map { it.title } == listOf("The opener", "The final") }

        // The queue activity is built without an intent and still lists The final, the episode
        // queued from the overview.
        val queue = Robolectric.buildActivity(AudioQueueActivity::class.java).setup().get()
        idleUntil { viewWithText(queue.window.decorView, "The final") != null }
        // In the queue, the row's play/pause button removes the episode, leaving only The opener.
        row(queue.window.decorView, "The final").findViewById<View>(R.id.audio_play_pause_button).performClick()
        idleUntil { viewWithText(queue.window.decorView, "The final") == null }
        assertEquals(listOf("The opener"), queue.audioPlayerHelper.getQueue().map { it.title })
    }

    @Test
    fun afterTheArchiveThePodcastsTabAndTheAudioUniverseStillShowThePodcasts() {
        val kiosk = startKiosk().get()
        // Opening the archive from the drawer and going back returns to the kiosk, where the
        // podcasts must still load.
        fromDrawer(kiosk, "Archive", KioskActivity::class.java).onBackPressed()
        val pager = kiosk.findViewById<ViewPager>(R.id.kiosk_view_pager)
        // The pager goes to its first page before showTab looks for the Podcasts tab.
        pager.currentItem = 0
        val podcasts = showTab(pager, "Podcasts")
        // The Podcasts page is reached through the adapter's registered fragment at the index that
        // showTab returned.
        idleUntil { (pager.adapter as KioskFragmentAdapter).getRegisteredFragment(podcasts)?.view?.let { viewWithText(it, "Handball Talk") } != null }
        val universe = fromDrawer(kiosk, "Listen", AudioUniverseActivity::class.java)
        idleUntil { viewWithText(universe.window.decorView, "Handball Talk") != null }
    }

    @Test
    fun aNarratedArticleWithoutAccessAsksForTheLoginAndPlaysOnceTheUserLoggedInThroughC1() {
        val kiosk = startKiosk().get()
        val pager = kiosk.findViewById<ViewPager>(R.id.kiosk_view_pager)
        // Kept as a lambda because the same steps run before and after the login: wait for more
        // than one page, switch to Listen, then tap the article.
        val tapArticle = {
            idleUntil { (pager.adapter?.count ?: 0) > 1 }
            showTab(pager, "Listen")
            idleUntil { viewWithText(kiosk.window.decorView, "Norway wins the opener") != null }
            tap(kiosk.window.decorView, "Norway wins the opener")
        }
        tapArticle()
        // Without access, the tap leads to a dialog and then to LoginBuyActivity.
        confirmDialog()
        val intent = nextStarted(LoginBuyActivity::class.java)
        val login = login(intent, R.string.login, StandardLoginFragment::class.java, R.id.login_email to "reader@example.org", R.id.login_password to "secret")
        idleUntil { login.isFinishing }
        // The login's result code and intent are handed to the kiosk through its shadow, so that
        // the kiosk learns of the login.
        shadowOf(kiosk).receiveResult(intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)

        tapArticle()
        // This time the tap plays the article: the floating player shows its title and its
        // position passes 0.
        idleUntil { floatingTitle(kiosk) == "Norway wins the opener" && kiosk.audioPlayerHelper.player.currentPosition > 0 }

        // its row, shown again for an article without page, as the list reuses rows, shows no page
        val row = viewWithText(kiosk.window.decorView, "Norway wins the opener")!!
        // The first RecyclerView above the row is the narrated-article grid that holds it.
        val list = generateSequence(row.parent) { it.parent }.filterIsInstance<RecyclerView>().first()
        val holder = list.findContainingViewHolder(row) as NarratedArticlesGridAdapter.NarratedArticleViewHolder
        val item = (list.adapter as NarratedArticlesGridAdapter).listOfItems[0]
        // Binds a copy of the first item with page -1 into the same holder; the page text must
        // come out empty instead of keeping the earlier page.
        NarratedArticleItem(item.narratedArticle.copy(refId = "a-9", title = "No page", page = -1), item.resources, item.callback)
            .onBind(holder, Glide.with(kiosk))
        assertEquals("", holder.pageNumberTextView!!.text.toString())
    }
}
