/*
 * Lists the player queue from AudioQueueViewModel, each row with its title, its duration and a
 * remove button. Taps on a row or its button go to the view model, and each list the view model
 * posts replaces the adapter's items.
 */
package com.velrotor.reader.audio.universe.queue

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
import com.velrotor.reader.base.model.room.AudioItem

/**
 * The queue: a tap plays an item, its button takes it off.
 */
class AudioQueueFragment : BaseFragment() {

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder().coreComponent(CoreComponentWrapper.getCoreComponent(requireActivity().application))
            .build().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.audio_list_fragment, container, false) as RecyclerView
        val viewModel = ViewModelProvider(this, viewModelFactory).get(AudioQueueViewModel::class.java)
        // The host must be a BaseKtActivity, which becomes the view model's dialog helper.
        viewModel.dialogHelper = requireActivity() as BaseKtActivity
        val adapter = AudioListAdapter<AudioItem> { item, row ->
            row.title.text = item.title
            // The duration is converted from its stored unit to seconds for formatElapsedTime, so
            // 90 seconds shows as 01:30.
            row.subtitle.text = DateUtils.formatElapsedTime(item.durationUnit.toSeconds(item.duration))
            row.image(item.imageUrl)
            row.button.setImageResource(R.drawable.ic_remove_from_queue)
            // The click does not touch the adapter; the list changes only when the queue observer
            // below supplies a new one.
            row.button.setOnClickListener { viewModel.onRemoveClicked(item) }
            row.itemView.setOnClickListener { viewModel.onPlayClicked(item) }
        }
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        viewModel.queue.observe(viewLifecycleOwner) { adapter.items = it }
        // Called after the observer is set up; the list fills from whatever load posts.
        viewModel.load()
        return list
    }
}
