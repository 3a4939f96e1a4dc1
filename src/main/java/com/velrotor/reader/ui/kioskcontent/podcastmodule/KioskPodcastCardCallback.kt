/*
 * Declares the actions a kiosk podcast card reports to its host: start playing an item, and start,
 * stop or remove an episode download.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode

interface KioskPodcastCardCallback {
    fun onPlayClick(audioItem: AudioItem)
    fun onDownloadClicked(episode: PodcastEpisode)
    fun onStopDownloadClicked(episode: PodcastEpisode)
    fun onRemoveDownloadClicked(episode: PodcastEpisode)
}
