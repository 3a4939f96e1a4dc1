package com.velrotor.reader.ui.kioskcontent.podcastmodule

import com.velrotor.reader.base.model.room.PodcastEpisode

/**
 * Compares podcast episodes by date, newest first.
 */
class PodcastModuleViewModelSetupPodcastModuleInvokeSuspendInlinedSortedByDescendingClosure3x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (b as PodcastEpisode).date,
        (a as PodcastEpisode).date,
    )
}
