/*
 * Owns one lazily built ExoPlayer and a playlist list that is kept index for index with the
 * player's media items, so playlist[i] is the item at player window i. play, addToQueue and
 * removeFromQueue change both together. The player's listener republishes a four-case state on the
 * BehaviorSubject after each batch of events. Listening positions are saved on the item, and also
 * in the podcast_episode table for podcast episodes, when playback is replaced, paused or stopped,
 * or runs on to the next item.
 */
package com.velrotor.reader.base.audio

import android.app.Application
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.velrotor.reader.base.audio.download.AudioDownloadTracker
import com.velrotor.reader.base.audio.utils.AbstractAudioPlayerHelper
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.preferences.AudioPreferences
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The app's audio player (ExoPlayer, reading through the audio cache, so that kept audio plays offline): a playlist,
 * its state as a stream, and how far each item was listened to.
 */
class AudioPlayerHelper(
    private val cache: Cache,
    private val dataSourceFactory: DefaultDataSourceFactory,
    private val application: Application,
    private val audioPreferences: AudioPreferences,
    private val audioRepository: AudioRepository,
    private val audioDownloadTracker: AudioDownloadTracker,
    private val velrotorDatabase: VelrotorDatabase
) : AbstractAudioPlayerHelper() {

    /**
     * Each state except Idle carries the media id of the current item, so observers can tell which
     * item it concerns.
     */
    sealed class AudioPlayerState {
        object Idle : AudioPlayerState()
        class Buffering(val mediaId: String) : AudioPlayerState()
        class Pause(val mediaId: String) : AudioPlayerState()
        class Playing(val mediaId: String) : AudioPlayerState()
    }

    /**
     * Starts at Idle and replays the latest state to each new subscriber.
     */
    private val state = BehaviorSubject.createDefault<AudioPlayerState>(AudioPlayerState.Idle)
    /**
     * Must stay aligned with the player's media items: index i here is window i there, which
     * currentPlayingSong and removeFromQueue rely on.
     */
    private val playlist = mutableListOf<AudioItem>()
    /**
     * Reads go through the cache first and fall back to the upstream factory, so audio that is
     * already cached plays without the network.
     */
    private val mediaSourceFactory =
        ProgressiveMediaSource.Factory(CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(dataSourceFactory))

    /**
     * Built on first use; the listener closes over playlist and previousIndex.
     */
    val player: SimpleExoPlayer by lazy {
        SimpleExoPlayer.Builder(application).build().apply {
            addListener(object : Player.Listener {
                override fun onEvents(player: Player, events: Player.Events) = publishState()

                override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                    // the one before was heard to its end only when the player went on by itself
                    if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO)
                        // Saving the full duration marks the finished item as heard to its end;
                        // for example, duration 90 with unit SECONDS stores 90000 ms.
                        playlist.getOrNull(previousIndex)?.let { savePosition(it, it.durationUnit.toMillis(it.duration)) }
                    // The new index is kept so that the next transition knows which item was left
                    // behind.
                    previousIndex = currentWindowIndex
                }
            })
        }
    }
    /**
     * Declared after the lazy player but read only from its listener, by which time it is
     * initialised; play resets it to the start index.
     */
    private var previousIndex = 0

    fun getStateStream(): Observable<AudioPlayerState> = state

    override val isPlaying: Boolean
        get() = player.isPlaying

    /** Plays the items from the one at [startIndex], where each was left. */
    fun play(items: List<AudioItem>, startIndex: Int = 0) {
        // Saves where the outgoing item stood before the list is replaced, since afterwards the
        // index would point into the new list.
        currentPlayingSong()?.let { savePosition(it, player.currentPosition) }
        playlist.clear()
        playlist.addAll(items)
        // Each item's media id becomes the player's media id, and playback starts at startIndex
        // from that item's last known position; items must hold startIndex, because
        // items[startIndex] is read.
        player.setMediaSources(items.map { mediaSourceFactory.createMediaSource(MediaItem.Builder().setUri(Uri.parse(it.audioUrl)).setMediaId(it.mediaId).build()) },
            startIndex, items[startIndex].lastKnownPositionInMillis)
        // Reset so that the first automatic transition saves the right item.
        previousIndex = startIndex
        player.prepare()
        player.play()
    }

    /** Adds the item to the end of the playlist. */
    fun addToQueue(item: AudioItem) {
        playlist += item
        player.addMediaSource(mediaSourceFactory.createMediaSource(MediaItem.Builder().setUri(Uri.parse(item.audioUrl)).setMediaId(item.mediaId).build()))
    }

    fun removeFromQueue(item: AudioItem) {
        // Matches by media id, not by identity, and removes only the first match; when nothing
        // matches, both lists stay untouched.
        val index = playlist.indexOfFirst { it.mediaId == item.mediaId }
        if (index >= 0) {
            playlist.removeAt(index)
            // Uses the same index as in playlist, which keeps the two aligned.
            player.removeMediaItem(index)
        }
    }

    fun getQueue(): List<AudioItem> = playlist.toList()

    /**
     * The item at the player's current window, or null while the player is idle (never prepared,
     * or stopped) or when the index is past the end of the list.
     */
    fun currentPlayingSong(): AudioItem? = playlist.getOrNull(player.currentWindowIndex)?.takeIf { player.playbackState != Player.STATE_IDLE }

    fun resume() = onPlay()

    fun pause() = onPause()

    override fun onPlay() = player.play()

    /**
     * The position is saved after pausing, so the stored value is where playback stopped.
     */
    override fun onPause() {
        player.pause()
        currentPlayingSong()?.let { savePosition(it, player.currentPosition) }
    }

    override fun onSkipToNext() {
        // At the last item this does nothing.
        if (player.hasNext()) player.next()
    }

    /**
     * The position must be read before stop and clear reset the current item.
     */
    override fun onStop() {
        currentPlayingSong()?.let { savePosition(it, player.currentPosition) }
        player.stop()
        player.clearMediaItems()
        playlist.clear()
        // Published by hand with the playlist empty, so currentPlayingSong is null and subscribers
        // see Idle.
        publishState()
    }

    /**
     * Sets the position in memory for every item but writes it to the database only for podcast
     * episodes.
     */
    private fun savePosition(item: AudioItem, position: Long) {
        item.lastKnownPositionInMillis = position
        if (item is PodcastEpisode) {
            // Binds the position and the media id as arguments instead of building them into the
            // SQL text.
            velrotorDatabase.openHelper.writableDatabase.execSQL("UPDATE podcast_episode SET last_position = ? WHERE media_id = ?",
                arrayOf<Any>(position, item.mediaId))
        }
    }

    private fun publishState() {
        val mediaId = currentPlayingSong()?.mediaId
        // The order of checks matters: no current item wins, then buffering, then playing; for
        // example, a prepared item that is not playing is Pause.
        state.onNext(when {
            mediaId == null -> AudioPlayerState.Idle
            player.playbackState == Player.STATE_BUFFERING -> AudioPlayerState.Buffering(mediaId)
            player.isPlaying -> AudioPlayerState.Playing(mediaId)
            else -> AudioPlayerState.Pause(mediaId)
        })
    }
}
