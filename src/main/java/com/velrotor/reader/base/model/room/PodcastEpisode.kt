/*
 * Stores a podcast episode as a Room row of the podcast_episode table, keyed by media id, and
 * serves it to the audio player as an AudioItem with mutable progress and last position columns.
 */
package com.velrotor.reader.base.model.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.velrotor.reader.base.utils.storage.Storage
import java.util.concurrent.TimeUnit

/**
 * An episode of a podcast; [duration] in seconds, [date] in milliseconds since the epoch.
 */
@Entity(tableName = "podcast_episode")
data class PodcastEpisode(
    @PrimaryKey @ColumnInfo(name = "media_id") override val mediaId: String,
    @ColumnInfo(name = "podcast_id") val podcastId: String,
    override val title: String,
    override val author: String?,
    val date: Long,
    override val duration: Long,
    @ColumnInfo(name = "image_url") override val imageUrl: String?,
    @ColumnInfo(name = "audio_url") override val audioUrl: String,
    @ColumnInfo(name = "song_progress") var songProgress: Int = 0,
    @ColumnInfo(name = "last_position") override var lastKnownPositionInMillis: Long = 0
) : AudioItem {

    /**
     * Episode durations count in seconds, so a duration of 90 is read as a minute and a half.
     */
    override val durationUnit: TimeUnit
        get() = TimeUnit.SECONDS

    /**
     * The kept image is named by the hex hash of its URL under audio/images, so equal URLs map to
     * one file; no URL, no path.
     */
    override fun absolutePathToLocaleImage(): String? =
        imageUrl?.let { Storage.getInstance().getFile("audio/images/" + Integer.toHexString(it.hashCode())).absolutePath }
}
