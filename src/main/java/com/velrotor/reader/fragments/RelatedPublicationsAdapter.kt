/*
 * Feeds a grid of provisional cards headed by one header row: position 0 is always the header, and
 * every later position shows the provisional one index earlier. getItemViewType drives both
 * onCreateViewHolder and binding. Only card holders are filled, through FrontPageCardHelper.
 */
package com.velrotor.reader.fragments

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.utils.extensions.inflate
import com.velrotor.reader.ui.kioskcontent.FrontPageCardHelper
import com.velrotor.reader.ui.kioskcontent.FrontPageCardViewHolder
import com.velrotor.reader.ui.kioskcontent.ViewHolder

class RelatedPublicationsAdapter(val activity: BaseActivity, val provisionals: List<ProvisionalItem>) : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    // One extra position for the header
    override fun getItemCount(): Int = provisionals.size + 1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_ITEM -> {
                // Positions are shifted by the header. With three provisionals the count is 4, and
                // position 2 binds provisionals[1].
                val provisional: ProvisionalItem = provisionals[position - 1]
                // The cast holds because onCreateViewHolder builds a FrontPageCardViewHolder for
                // every non-header type. The header holder gets no binding.
                FrontPageCardHelper(activity, provisional)
                        .setupCardView(holder as FrontPageCardViewHolder, false)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == TYPE_HEADER) {
            ViewHolder(parent.inflate(R.layout.related_publications_header, false))
        } else {
            FrontPageCardViewHolder(parent.inflate(R.layout.related_publications_item, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEADER
        } else {
            TYPE_ITEM
        }
    }

}
