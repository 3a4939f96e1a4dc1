package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.View
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PodcastModuleViewModelClickListenerClosure(private val viewModel: PodcastModuleViewModel) :
    View.OnClickListener {
    override fun onClick(view: View) {
            when (view.id) {
                R.id.podcast_card_show_all -> {
                    if (viewModel.appResources.getBoolean(R.bool.show_single_feed_in_audio_universe)) {
                        viewModel.viewModelScope.launch(Dispatchers.IO) {
                            val podcasts =
                                viewModel.podcastDao.getPodcastsFromSource("${viewModel.audioDirectory}/${viewModel.audioFileName}")
                            if (podcasts.size == 1) {
                                viewModel.navigator.startPodcastOverviewActivity(podcasts.first().podcast.id)
                            } else {
                                viewModel.navigator.startAudioUniverse()
                            }
                        }
                    } else {
                        viewModel.viewModelScope.launch(Dispatchers.IO) {
                            val podcasts = viewModel.podcastDao.getAllPodcasts()
                            if (podcasts.size == 1) {
                                viewModel.navigator.startPodcastOverviewActivity(podcasts.first().podcast.id)
                            } else {
                                viewModel.navigator.startAudioUniverse()
                            }
                        }
                    }
                }
            }

        }

}
