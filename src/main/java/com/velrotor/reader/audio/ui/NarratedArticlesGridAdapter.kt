/*
 * Shows NarratedArticleItems in a RecyclerView. Each item binds its own row, and the adapter only
 * decides, by position, whether the play-all button appears. submitList replaces the whole list
 * and redraws every row. A view holder looks up its child views once when it is created; each one
 * is nullable, so a layout without that view just skips it.
 */
package com.velrotor.reader.audio.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.velrotor.reader.Application
import com.velrotor.reader.R

@SuppressLint("NotifyDataSetChanged")
class NarratedArticlesGridAdapter(
    val glide: RequestManager
) : RecyclerView.Adapter<NarratedArticlesGridAdapter.NarratedArticleViewHolder>() {

    var listOfItems = listOf<NarratedArticleItem>()

    override fun getItemCount(): Int {
        return listOfItems.size
    }

    /**
     * Ids come from the article's hashCode, so two equal articles get the same id.
     */
    override fun getItemId(position: Int): Long {
        return listOfItems[position].narratedArticle.hashCode().toLong()
    }

    fun submitList(newListOfItems: List<NarratedArticleItem>) {
        listOfItems = newListOfItems
        // This redraws every row with no diffing; the lint suppression on the class covers this
        // call.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: NarratedArticleViewHolder, position: Int) {
        listOfItems[position].onBind(viewHolder, glide)

        // Only position 0 shows play-all. INVISIBLE keeps the button's space but GONE removes it.
        // So on a tablet, position 1 reserves that space, and on a phone it collapses.
        val playAllButtonVisibility = when (position) {
            0 -> View.VISIBLE
            1 -> if (Application.getVR().getBoolean(R.bool.is_tablet)) {
                View.INVISIBLE
            } else {
                View.GONE
            }
            else -> View.GONE
        }

        // This is set on every bind because holders are reused, and onBind attaches the button's
        // listener but never sets its visibility.
        viewHolder.playAllButton?.visibility = playAllButtonVisibility
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NarratedArticleViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.kiosk_narrated_article_item_view, parent, false)
        return NarratedArticleViewHolder(view)
    }

    /**
     * Each as? cast gives null if the view is missing or has another type.
     */
    inner class NarratedArticleViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val playAllButton: Button? = view.findViewById<View>(R.id.audio_play_all_button) as? Button
        val constraintLayout: ConstraintLayout? =
            view.findViewById<View>(R.id.narrated_article_holder) as? ConstraintLayout
        val imageView: ImageView? = view.findViewById<View>(R.id.audio_image_view) as? ImageView
        val playPauseButton: ImageView? = view.findViewById<View>(R.id.narrated_article_play_pause) as? ImageView
        val timeTextView: TextView? = view.findViewById<View>(R.id.audio_time_text) as? TextView
        val titleTextView: TextView? = view.findViewById<View>(R.id.narrated_article_title) as? TextView
        val authorTextView: TextView? = view.findViewById<View>(R.id.author_of_audio) as? TextView

        val pageNumberTextView: TextView? = view.findViewById<View>(R.id.audio_page_number) as? TextView
        val bufferProgress: ProgressBar? = view.findViewById<View>(R.id.narrated_article_buffer) as? ProgressBar
        val categoryTextView: TextView? = view.findViewById<View>(R.id.audio_category) as? TextView
    }
}
