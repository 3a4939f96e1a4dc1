package com.velrotor.reader.base.model.room

import java.util.concurrent.TimeUnit

/**
 * Something the audio player plays: a podcast episode or a narrated article.
 */
interface AudioItem {
    val mediaId: String
    val title: String?
    val author: String?
    val duration: Long
    /**
     * The unit of duration: seconds for PodcastEpisode. lastKnownPositionInMillis is always in
     * milliseconds, whatever this says.
     */
    val durationUnit: TimeUnit
    val imageUrl: String?
    val audioUrl: String
    var lastKnownPositionInMillis: Long

    /** The storage path of the kept image. */
    fun absolutePathToLocaleImage(): String?
}
