/*
 * Holds one narrated article plus the playback state of its grid row: whether the play/pause
 * button and the buffer spinner are visible, and which icon the button shows. The toggle methods
 * change this state and apply it to the given holder at once. onBind sets the state again, so a
 * recycled row shows the right state when it is rebound. Taps on the row or on the play-all button
 * are sent to the callback.
 */
package com.velrotor.reader.audio.ui

import android.text.format.DateUtils
import android.view.View
import androidx.annotation.DrawableRes

import com.bumptech.glide.RequestManager
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.utils.extensions.loadImage

class NarratedArticleItem(
    val narratedArticle: NarratedArticle,
    val resources: AppResources,
    val callback: NarratedArticlesItemCallback
) {
    /**
     * Cached row state. A new item starts with a visible play icon and no spinner.
     */
    private var playPauseVisibility = View.VISIBLE
    private var bufferVisibility = View.GONE
    @DrawableRes
    private var playPauseIconRes = R.drawable.ic_play_audio_card

    fun onBind(viewHolder: NarratedArticlesGridAdapter.NarratedArticleViewHolder, glide: RequestManager) {
        with(viewHolder) {
            playPauseButton?.setImageResource(playPauseIconRes)
            bufferProgress?.visibility = bufferVisibility
            playPauseButton?.visibility = playPauseVisibility

            titleTextView?.text = narratedArticle.title
            // A page of -1 or less gets no label. Page 3 formats R.string.page with 3.
            if (narratedArticle.page > -1) {
                pageNumberTextView?.text = resources.getString(R.string.page, narratedArticle.page)
            } else {
                pageNumberTextView?.text = "" // a reused row shows no page of the article before
            }
            authorTextView?.text = narratedArticle.author

            categoryTextView?.text = narratedArticle.category

            // A null or blank category is set to GONE, so the empty view takes no layout space.
            if (narratedArticle.category.isNullOrBlank()) {
                categoryTextView?.visibility = View.GONE
            } else {
                categoryTextView?.visibility = View.VISIBLE
            }

            // The duration is converted to seconds using its own unit, then formatted. For
            // example, 125 seconds shows as 02:05.
            timeTextView?.text =
                DateUtils.formatElapsedTime(narratedArticle.durationUnit.toSeconds(narratedArticle.duration))

            imageView?.let {
                if (!narratedArticle.imageUrl.isNullOrBlank()) {
                    glide.loadImage(
                        imageView,
                        imageUri = narratedArticle.imageUrl!!,
                        pathToImage = narratedArticle.absolutePathToLocaleImage()
                    )
                } else {
                    // Clearing cancels any pending load, so a reused row does not keep the
                    // previous article's image.
                    glide.clear(it)
                }
            }

            // Both views share one listener, which tells them apart by view id.
            constraintLayout?.setOnClickListener(itemClickListener)

            playAllButton?.setOnClickListener(itemClickListener)
        }
    }

    /**
     * Starting to buffer hides the play/pause button. Ending the buffer only hides the spinner;
     * the button stays hidden until toggleIsPlaying shows it again.
     */
    fun toggleBufferVisibility(viewHolder: NarratedArticlesGridAdapter.NarratedArticleViewHolder, isBuffering: Boolean) {
        bufferVisibility = if (isBuffering) {
            View.VISIBLE
        } else {
            View.GONE
        }
        viewHolder.bufferProgress?.visibility = bufferVisibility

        if (bufferVisibility == View.VISIBLE) {
            playPauseVisibility = View.GONE
            viewHolder.playPauseButton?.visibility = playPauseVisibility
        }
    }

    /**
     * This always ends buffering: it shows the button and hides the spinner, then picks the pause
     * icon while playing and the play icon otherwise.
     */
    fun toggleIsPlaying(viewHolder: NarratedArticlesGridAdapter.NarratedArticleViewHolder, isPlaying: Boolean) {
        playPauseVisibility = View.VISIBLE
        bufferVisibility = View.GONE

        viewHolder.playPauseButton?.visibility = playPauseVisibility
        viewHolder.bufferProgress?.visibility = bufferVisibility

        playPauseIconRes = if (isPlaying) {
            R.drawable.ic_pause_audio_card
        } else {
            R.drawable.ic_play_audio_card
        }

        viewHolder.playPauseButton?.setImageResource(playPauseIconRes)
    }

    /**
     * This property is set when the item is constructed, before onBind can run. Ids other than the
     * two handled here are ignored.
     */
    private val itemClickListener = View.OnClickListener {
        when (it.id) {
            R.id.narrated_article_holder -> {
                callback.onPlayPauseAudioItemClicked(narratedArticle)
            }

            R.id.audio_play_all_button -> {
                callback.onPlayAllButtonClick()
            }
        }
    }
}
