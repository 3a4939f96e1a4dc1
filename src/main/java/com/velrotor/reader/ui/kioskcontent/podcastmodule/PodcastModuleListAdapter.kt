/*
 * Shows a list of PodcastKioskItem rows and leaves all binding to each item, so per-row state
 * lives in the items, not in the recycled holders. submitList swaps the whole list and redraws it.
 * The row holder looks up its child views once, when it is created.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R

class PodcastModuleListAdapter : RecyclerView.Adapter<PodcastModuleListAdapter.PodcastModuleItemViewHolder>() {

    private var items: List<PodcastKioskItem> = emptyList()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Ids come from the episode's hashCode, so equal episodes share an id.
     */
    override fun getItemId(position: Int): Long {
        return items[position].podcastEpisode.hashCode().toLong()
    }

    /**
     * Keeps the given list reference without diffing; notifyDataSetChanged rebinds every visible
     * row.
     */
    fun submitList(newListOfViewModels: List<PodcastKioskItem>) {
        items = newListOfViewModels
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PodcastModuleItemViewHolder, position: Int) = items[position].onBindView(holder)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): PodcastModuleItemViewHolder {
        val rootView =
            LayoutInflater.from(parent.context).inflate(R.layout.kiosk_podcast_audio_item, parent, false)
        return PodcastModuleItemViewHolder(rootView)
    }

    fun getAllItems(): List<PodcastKioskItem> = items

    /**
     * Each view is found once per holder; as? turns a missing view, or one of another type, into
     * null, which is why callers use ?.
     */
    inner class PodcastModuleItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val audioImageView: ImageView? = view.findViewById<View>(R.id.audio_image) as? ImageView
        val playPauseButton: ImageView? = view.findViewById<View>(R.id.audio_play_pause_button) as? ImageView
        val titleTextView: TextView? = view.findViewById<View>(R.id.audio_title) as? TextView
        val authorTextView: TextView? = view.findViewById<View>(R.id.audio_author) as? TextView
        val durationTextView: TextView? = view.findViewById<View>(R.id.tv_podcast_module_duration) as? TextView
        val podcastModuleItemContainer: ConstraintLayout? = view.findViewById<View>(R.id.cl_podcast_module_container) as? ConstraintLayout
        val playingBuffer: ProgressBar? = view.findViewById<View>(R.id.episode_buffer) as? ProgressBar
        val podcastNameTextView: TextView? = view.findViewById<View>(R.id.tv_podcast_name) as? TextView

    }
}
