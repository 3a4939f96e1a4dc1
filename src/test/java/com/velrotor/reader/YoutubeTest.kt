/*
 * Opens Videos from the drawer and waits until both playlist titles are shown. It then taps one,
 * builds the player dialog from the intent it started, and checks the video id handed to its
 * player.
 */
package com.velrotor.reader

import com.google.android.youtube.player.YouTubePlayerView
import com.velrotor.reader.ui.YoutubeDialogActivity
import com.velrotor.reader.ui.YoutubeOverviewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The videos of the drawer: the playlist from the content server; a tap plays the video in the player dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class YoutubeTest {

    /**
     * Fresh servers and content copy for this test, stopped after it.
     */
    private val standIns = StandIns()

    @After
    fun stop() = standIns.close()

    @Test
    fun theVideosShowThePlaylistAndATapPlaysOne() {
        val kiosk = startKiosk().get()
        val videos = fromDrawer(kiosk, "Videos", YoutubeOverviewActivity::class.java)
        idleUntil { texts(videos.window.decorView).containsAll(listOf("Highlights: Norway - Denmark", "Coach interview")) }
        tap(videos.window.decorView, "Coach interview")
        val player = Robolectric.buildActivity(YoutubeDialogActivity::class.java, nextStarted(YoutubeDialogActivity::class.java)).setup().get()
        // The player is set up asynchronously and may still be null; the safe call keeps the wait
        // from throwing until the id arrives.
        idleUntil { player.findViewById<YouTubePlayerView>(R.id.youtube_player_view).player?.videoId != null }
        assertEquals("hl-2", player.findViewById<YouTubePlayerView>(R.id.youtube_player_view).player.videoId)
    }
}
