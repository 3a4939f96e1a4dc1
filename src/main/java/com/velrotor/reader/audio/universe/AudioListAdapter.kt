/*
 * A RecyclerView adapter shared by the audio screens that stays generic by taking a bind function:
 * each screen supplies how one of its items fills a Row's image, title, subtitle and button.
 * Replacing the items redraws the whole list.
 */
package com.velrotor.reader.audio.universe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velrotor.reader.R

/**
 * The rows of the audio screens: an image, a title, a line under it, and a button beside it.
 */
class AudioListAdapter<T>(
    private val bind: (T, Row) -> Unit
) : RecyclerView.Adapter<AudioListAdapter.Row>() {

    /**
     * Each assignment sends a full data-set change and no finer-grained notifications, so every
     * visible row is rebound.
     */
    var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class Row(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.audio_image)
        val title: TextView = view.findViewById(R.id.audio_title)
        val subtitle: TextView = view.findViewById(R.id.audio_author)
        val button: ImageButton = view.findViewById(R.id.audio_play_pause_button)

        /**
         * A null or empty url shows the fallback drawable at once; otherwise Glide loads the url
         * and falls back to the same drawable if loading fails.
         */
        fun image(url: String?) {
            if (url.isNullOrEmpty()) image.setImageResource(R.drawable.podcast_fallback_image)
            else Glide.with(image).load(url).error(R.drawable.podcast_fallback_image).into(image)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.audio_list_item, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) = bind(items[position], holder)

    override fun getItemCount() = items.size
}
