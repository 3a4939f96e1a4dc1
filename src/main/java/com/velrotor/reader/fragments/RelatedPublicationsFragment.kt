/*
 * Shows a spread's related provisionals in a grid with a full-width header on top. newInstance
 * packs the spread and the list into the arguments, and onCreate reads them back into fields.
 * onCreateView then builds the adapter and a grid whose column count depends on screen size and
 * orientation. The span lookup asks the adapter for each position's view type, which keeps the
 * header as wide as the grid.
 */
package com.velrotor.reader.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.fragment.AbstractSpreadFragment
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.Spread
import com.velrotor.reader.base.utils.Screen

class RelatedPublicationsFragment : AbstractSpreadFragment() {

    companion object {
        const val EXTRA_SPREAD = "extra_spread"
        const val EXTRA_PROVISIONALS = "extra_provisionals"

        /**
         * The list is stored as Serializable and the spread as Parcelable, matching the keys and
         * types onCreate reads back.
         */
        fun newInstance(spread: Spread, provisionals: ArrayList<ProvisionalItem>): RelatedPublicationsFragment {
            val fragment = RelatedPublicationsFragment()
            val args = Bundle().apply {
                putParcelable(EXTRA_SPREAD, spread)
                putSerializable(EXTRA_PROVISIONALS, provisionals)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var provisionals: List<ProvisionalItem>
    private var spread: Spread? = null
    /**
     * Fixed when the fragment is constructed: 2 columns on a big screen or in landscape, otherwise
     * 1.
     */
    private val spanCount = if (Screen.isBigScreen() || Screen.isInLandscape()) {
        2
    } else {
        1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments or a missing list give a grid holding only the header.
        provisionals = arguments?.getSerializable(EXTRA_PROVISIONALS) as List<ProvisionalItem>?
                ?: emptyList()
        spread = arguments?.getParcelable<Parcelable>(EXTRA_SPREAD) as Spread
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.related_publications_fragment, container, false)
        val context = Application.getAppContext()
        val layoutManager = GridLayoutManager(context, spanCount)
        // The hosting activity must be a BaseActivity, because the adapter needs one to set up
        // cards.
        val activity = activity as BaseActivity
        val adapter = RelatedPublicationsAdapter(activity, provisionals)

        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // The header spans the full row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With 2 columns and 3 provisionals, the header fills the first row, cards 1 and 2
                // share the second, and card 3 sits alone on the third.
                return if (adapter.getItemViewType(position) == RelatedPublicationsAdapter.TYPE_HEADER) {
                    spanCount
                } else {
                    1
                }
            }
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onVisibilityChanged(isVisible: Boolean) {

    }
    override fun getItemId(): Int {
        // Identity comes from the spread's hash, or 0 when no spread was read.
        return spread?.hashCode() ?: 0
    }

}
