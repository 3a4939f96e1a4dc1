/*
 * Lists one podcast's episodes and their queue state. The view model loads the podcast by the id
 * in the arguments, and each value it posts sets the activity title and the list. Each row shows
 * date and duration; a tap plays the episode, and the button toggles it in the queue and rebinds
 * the row so its icon follows.
 */
package com.velrotor.reader.audio.universe.overview

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.AudioListAdapter
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.room.PodcastEpisode

/**
 * A podcast's episodes: a tap plays one, its button puts it on the queue or takes it off.
 */
class PodcastOverviewFragment : BaseFragment() {

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder().coreComponent(CoreComponentWrapper.getCoreComponent(requireActivity().application))
            .build().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.audio_list_fragment, container, false) as RecyclerView
        val viewModel = ViewModelProvider(this, viewModelFactory).get(PodcastOverviewViewModel::class.java)
        viewModel.dialogHelper = requireActivity() as BaseKtActivity
        // Declared lateinit before it is assigned so that the bind lambda, which is the adapter's
        // own constructor argument, can refer to the adapter.
        lateinit var adapter: AudioListAdapter<PodcastEpisode>
        adapter = AudioListAdapter { episode, row ->
            row.title.text = episode.title
            // formatElapsedTime reads the duration as seconds, so 3725 shows as 1:02:05.
            row.subtitle.text = "${formatterPattern.format(episode.date)} · ${DateUtils.formatElapsedTime(episode.duration)}"
            row.image(episode.imageUrl)
            row.button.setImageResource(if (viewModel.isQueued(episode)) R.drawable.ic_remove_from_queue else R.drawable.ic_add_to_queue)
            row.button.setOnClickListener {
                viewModel.onQueueClicked(episode)
                // Rebinding this row runs the bind lambda again, which reads isQueued to pick the
                // icon.
                adapter.notifyItemChanged(row.adapterPosition)
            }
            row.itemView.setOnClickListener { viewModel.onPlayClicked(episode) }
        }
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        viewModel.podcast.observe(viewLifecycleOwner) {
            // Assigning the title goes through PodcastOverviewActivity.setTitle to the action bar.
            requireActivity().title = it.podcast.title
            adapter.items = it.episodes
        }
        viewModel.load(requireArguments().getString(PodcastOverviewActivity.EXTRA_PODCAST_ID) ?: "")
        return list
    }
}
