package com.velrotor.reader.ui.kioskcontent.podcastmodule

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class PodcastModuleViewModelSetupObserverForProgressClosure(
    private val viewModel: PodcastModuleViewModel,
    private val items: List<PodcastKioskItem>,
    private val viewHolder: PodcastModuleViewHolder,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var currentSong = viewModel.audioPlayerHelper.currentPlayingSong()
        while (true) {
            // Find the item of the currently playing episode to update with the likely new progress
            items.find { it.podcastEpisode.mediaId == currentSong?.mediaId }?.let { item ->
                withContext(Dispatchers.Main) {
                    // Find the view holder for the item to update the progress in real time
                    val holder =
                        viewHolder.podcastModuleRecyclerView?.findViewHolderForItemId(item.podcastEpisode.hashCode().toLong())
                    val audioItem =
                        viewModel.audioRepository.getAudioItemForMediaId(item.podcastEpisode.mediaId)
                    if (audioItem != null && holder is PodcastModuleListAdapter.PodcastModuleItemViewHolder) {
                        item.updateProgress(holder, audioItem.lastKnowPositionInMillis)
                    }
                }
            }
            // Waiting before checking again
            delay(1000)
            currentSong = viewModel.audioPlayerHelper.currentPlayingSong()
        }
    }
}
