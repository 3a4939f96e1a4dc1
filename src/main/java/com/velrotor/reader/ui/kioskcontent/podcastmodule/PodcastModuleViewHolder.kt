/*
 * View holder for the kiosk podcast module card, exposing its title, container, inner episode
 * list, show-all button and card view.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.velrotor.reader.R
import com.velrotor.reader.ui.kioskcontent.ViewHolder

class PodcastModuleViewHolder(
    private val rootView: View,
) : ViewHolder(rootView) {

    val view: View get() = rootView

    /**
     * These are getters, so every access runs findViewById again; a missing view or one of another
     * type gives null.
     */
    val moduleTitleTextView: TextView? get() = rootView.findViewById<View>(R.id.podcast_module_title) as? TextView

    val podcastModuleContainer: ConstraintLayout? get() = rootView.findViewById<View>(R.id.kiosk_podcast_module_container) as? ConstraintLayout

    val podcastModuleRecyclerView: RecyclerView? get() = rootView.findViewById<View>(R.id.kiosk_podcast_card) as? RecyclerView

    val showAllButton: Button? get() = rootView.findViewById<View>(R.id.podcast_card_show_all) as? Button

    val podcastModuleCard: MaterialCardView? get() = rootView.findViewById<View>(R.id.kiosk_podcast_module_card) as? MaterialCardView
}
