/*
 * Lists the podcasts of one audio feed, given by directory and file name arguments, with an
 * optional My audio entry that opens the queue screen. onViewCreated fills each row from a
 * PodcastWithEpisodes without a button, observes the view model's podcast list and then asks it to
 * load the feed. A tap on a row goes to the view model, which opens that podcast's overview.
 */
package com.velrotor.reader.audio.universe

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.room.relations.PodcastWithEpisodes

/**
 * The podcasts of an audio feed, with "My audio" (the queue) first when asked for; a tap opens a podcast.
 */
open class AudioUniverseFragment : BaseFragment() {

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder().coreComponent(CoreComponentWrapper.getCoreComponent(requireActivity().application))
            .build().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.audio_universe_fragment, container, false)

    /** The list is set up in the view that [onCreateView] gave, the kiosk's own layout too. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.audio_universe_list)
        val args = requireArguments()
        // Scoped to this fragment, so the loaded list outlives a configuration change while the
        // fragment is kept.
        val viewModel = ViewModelProvider(this, viewModelFactory).get(AudioUniverseViewModel::class.java)
        val adapter = AudioListAdapter<PodcastWithEpisodes> { podcast, row ->
            row.title.text = podcast.podcast.title
            row.subtitle.text = podcast.podcast.groupTitle
            row.image(podcast.podcast.imageUrl)
            // Podcast rows have no action, so the row button is hidden.
            row.button.visibility = View.GONE
            row.itemView.setOnClickListener { viewModel.onPodcastClicked(podcast) }
        }
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        view.findViewById<View>(R.id.audio_universe_my_audio).apply {
            // Shown only when SHOW_MY_AUDIO is true; a missing flag reads as false.
            visibility = if (args.getBoolean(SHOW_MY_AUDIO)) View.VISIBLE else View.GONE
            setOnClickListener { startActivity(Intent(context, AudioQueueActivity::class.java)) }
        }
        viewModel.podcasts.observe(viewLifecycleOwner) { adapter.items = it }
        // Missing DIRECTORY or FILE_NAME arguments are passed as empty strings instead of null.
        viewModel.load(args.getString(DIRECTORY) ?: "", args.getString(FILE_NAME) ?: "")
    }

    companion object {
        const val DIRECTORY = "audio_universe_directory_key"
        const val FILE_NAME = "audio_universe_file_name_key"
        const val SHOW_MY_AUDIO = "audio_universe_show_my_audio_in_list"
    }
}
