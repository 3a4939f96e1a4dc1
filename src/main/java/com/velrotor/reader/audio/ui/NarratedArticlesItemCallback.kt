/*
 * Receives taps from narrated article rows: play all, or toggle one article.
 */
package com.velrotor.reader.audio.ui

import com.velrotor.reader.base.model.NarratedArticle

interface NarratedArticlesItemCallback {

    fun onPlayAllButtonClick()

    fun onPlayPauseAudioItemClicked(narratedArticle: NarratedArticle)
}
