/*
 * Holds a kiosk card's horizontal appendix list and its optional title. A start-gravity snap
 * helper is attached once per holder, so scrolling settles with an item aligned to the start edge.
 */
package com.velrotor.reader.ui.kioskcontent

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.velrotor.reader.R

class AppendixCardViewHolder(itemView: View) : ViewHolder(itemView) {
    val appendixRecyclerView: RecyclerView = mView.findViewById<RecyclerView>(R.id.appendix_recycler_view)
    val titleView: TextView? = mView.findViewById<TextView>(R.id.kiosk_appendix_card_title)

    init {
        GravitySnapHelper(Gravity.START).attachToRecyclerView(appendixRecyclerView)
    }
}
