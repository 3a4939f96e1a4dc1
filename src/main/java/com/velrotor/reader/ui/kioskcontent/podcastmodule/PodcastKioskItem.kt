/*
 * Holds the display state of one podcast episode row and applies it to a row view holder. The init
 * block computes the starting duration text, onBindView writes the stored fields into the views
 * and wires the row click to the callback, and a subscription to the player's state stream then
 * updates the play/pause and buffering indicators. updateProgress recomputes the played percentage
 * and the remaining-time text. Because the fields keep the last values applied, a recycled holder
 * gets back the right icon, visibility and duration text when it is rebound to this item.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.View
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.overview.formatterPattern
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.utils.extensions.loadImage
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleListAdapter.PodcastModuleItemViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class PodcastKioskItem(
    val podcastEpisode: PodcastEpisode,
    private val podcast: Podcast?,
    private val appResources: AppResources,
    val audioPlayerHelper: AudioPlayerHelper,
    private val callback: KioskPodcastCardCallback,
) {
    /**
     * Last visibility given to the play/pause button, restored on each bind; the starting 0 is the
     * value of View.VISIBLE.
     */
    var playPauseVisibility: Int = 0
    /**
     * Player-state subscription for the view holder of the latest bind; onBindView disposes it
     * before making a new one.
     */
    var disposable: CompositeDisposable? = null

    /**
     * Icon last shown on the play/pause button, so a rebind shows the same play or pause state.
     */
    @DrawableRes
    var playPauseDrawable: Int = R.drawable.ic_play_audio_black

    var bufferVisibility = View.GONE

    /**
     * Assigned in init and replaced by updateProgress; onBindView copies it into the duration
     * view.
     */
    var durationLeft: String

    /**
     * Played percentage, seeded from the episode and overwritten by updateProgress.
     */
    var songProgress: Int

    /**
     * Shows the spinner only when the buffering media is this episode, and hides the play button
     * while it shows; when it hides the spinner, the button is left as it was.
     */
    private fun showBuffering(
        viewHolder: PodcastModuleItemViewHolder,
        currentEpisodeIsBuffering: Boolean
    ) {
        bufferVisibility = if (currentEpisodeIsBuffering) View.VISIBLE else View.GONE
        viewHolder.playingBuffer?.visibility = bufferVisibility
        if (bufferVisibility == View.VISIBLE) {
            playPauseVisibility = View.INVISIBLE
            viewHolder.playPauseButton?.visibility = playPauseVisibility
        }
    }

    /**
     * Ends any buffering look for this row and shows the button, with the pause icon when
     * playState is true and the play icon otherwise.
     */
    private fun showPlayState(
        viewHolder: PodcastModuleItemViewHolder,
        playState: Boolean
    ) {
        bufferVisibility = View.GONE
        playPauseVisibility = View.VISIBLE
        viewHolder.playPauseButton?.let {
            it.visibility = playPauseVisibility
            playPauseDrawable =
                if (playState) R.drawable.ic_pause_audio_black else R.drawable.ic_play_audio_black
            it.setImageResource(playPauseDrawable)
        }
        viewHolder.playingBuffer?.visibility = bufferVisibility
    }

    /**
     * Safe to call again for a recycled holder: every view is set from stored fields, and the old
     * subscription is replaced rather than added to.
     */
    fun onBindView(viewHolder: PodcastModuleItemViewHolder) {

        viewHolder.podcastNameTextView?.text = podcast?.title

        //Set image
        viewHolder.audioImageView?.let {
            // A null or blank image URL falls back to the bundled podcast image, which also clears
            // any image left from an earlier bind.
            if (podcastEpisode.imageUrl.isNullOrBlank().not()) {
                Glide.with(viewHolder.view).loadImage(
                    it,
                    podcastEpisode.imageUrl!!,
                    podcastEpisode.absolutePathToLocaleImage(),
                    centerCrop = true,
                )
            } else {
                it.setImageResource(R.drawable.podcast_fallback_image)
            }
        }


        // A non-blank author gives "Author - date", for example "Jane - 3 May"; a null or blank
        // author leaves only the formatted date.
        val description = podcastEpisode.author
            ?.takeIf {
                it.isNotBlank()
            }?.let {
                "${podcastEpisode.author} - ${formatterPattern.format(podcastEpisode.date)}"
            } ?: formatterPattern.format(podcastEpisode.date)

        viewHolder.authorTextView?.text = description
        viewHolder.titleTextView?.text = podcastEpisode.title


        viewHolder.playPauseButton?.let {
            it.visibility = playPauseVisibility
            it.setImageResource(playPauseDrawable)
        }

        // The when only reacts to the container's id, and the episode itself is passed as the
        // AudioItem to play.
        viewHolder.podcastModuleItemContainer?.setOnClickListener {
            when (it.id) {
                R.id.cl_podcast_module_container -> {
                    callback.onPlayClick(podcastEpisode)
                }
            }
        }

        viewHolder.playingBuffer?.visibility = bufferVisibility

        viewHolder.durationTextView?.text = durationLeft

        // Without this, the subscription from an earlier bind would keep changing a holder that
        // may now show another episode.
        disposable?.dispose()
        disposable = CompositeDisposable().apply {
            add(
                audioPlayerHelper.getStateStream().subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe {
                    // Idle and Pause always show the play icon. Playing shows the pause icon only
                    // when its mediaId matches this episode, so every other row falls back to
                    // play.
                    when (it) {
                        AudioPlayerHelper.AudioPlayerState.Idle -> showPlayState(viewHolder, false)
                        is AudioPlayerHelper.AudioPlayerState.Buffering -> {
                            showBuffering(
                                viewHolder,
                                it.mediaId == podcastEpisode.mediaId
                            )
                        }

                        is AudioPlayerHelper.AudioPlayerState.Pause -> {
                            showPlayState(
                                viewHolder,
                                false
                            )
                        }

                        is AudioPlayerHelper.AudioPlayerState.Playing -> {
                            showPlayState(
                                viewHolder,
                                it.mediaId == podcastEpisode.mediaId
                            )
                        }
                    }
                })
        }
    }

    init {
        // Duration 150 gives 2 here and a minutes label; anything under 60 gives 0, so the seconds
        // label is used instead.
        val duration = TimeUnit.SECONDS.toMinutes(podcastEpisode.duration)

        durationLeft = if (duration > 0) {
            appResources.getQuantityString(R.plurals.minutes, duration)
        } else {
            val seconds = podcastEpisode.durationUnit.toSeconds(podcastEpisode.duration)
            appResources.getQuantityString(R.plurals.seconds, seconds)
        }

        // Starts from the episode's stored progress until updateProgress supplies a live position.
        songProgress = podcastEpisode.songProgress

    }

    fun updateProgress(
        viewHolder: PodcastModuleItemViewHolder,
        lastKnownPosition: Long
    ) {
        // Percentage of the episode played: position 90000 ms of a 300000 ms episode gives 30.
        val audioDurationMilliseconds = podcastEpisode.durationUnit.toMillis(podcastEpisode.duration)
        val progress = ((lastKnownPosition.toDouble() / audioDurationMilliseconds.toDouble()) * 100).roundToInt()
        songProgress = progress

        // A positive position gives the time left, for example 300000 - 90000 = 210000 ms, which
        // is 3 minutes and is wrapped in the "left" string. A position of 0 or less shows the full
        // duration instead.
        val durationString = if (lastKnownPosition > 0) {
            val millisecondsLeft = audioDurationMilliseconds - lastKnownPosition
            val minutes = TimeUnit.MILLISECONDS.toMinutes(millisecondsLeft)

            // Below one whole minute left, for example 45000 ms, the text switches to 45 seconds.
            val minuteString = if (minutes > 0) {
                appResources.getQuantityString(R.plurals.minutes, minutes)
            } else {
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisecondsLeft)
                appResources.getQuantityString(R.plurals.seconds, seconds)
            }

            appResources.getString(R.string.audio_duration_left, minuteString)
        } else {
            // Same minutes-or-seconds rule as init, but the minutes are converted with the
            // episode's own durationUnit.
            val durationMinutes = podcastEpisode.durationUnit.toMinutes(podcastEpisode.duration)
            if (durationMinutes > 0) {
                appResources.getQuantityString(R.plurals.minutes, durationMinutes)
            } else {
                val durationSeconds = podcastEpisode.durationUnit.toSeconds(podcastEpisode.duration)
                appResources.getQuantityString(R.plurals.seconds, durationSeconds)
            }
        }

        durationLeft = durationString

        viewHolder.durationTextView?.text = durationLeft
    }
}
