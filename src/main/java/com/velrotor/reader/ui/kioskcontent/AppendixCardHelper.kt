/*
 * Builds the horizontal strip of appendix covers inside a kiosk card. setupCardView gives the
 * card's inner RecyclerView this helper's layout manager, a divider and a fresh adapter over the
 * provisionals list. Each bound cover shows image, title and date. A tap looks up the catalog in
 * the database and either opens it in SpreadActivity or passes the item to the activity's open
 * method.
 */
package com.velrotor.reader.ui.kioskcontent

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.extensions.inflate
import com.velrotor.reader.base.utils.load
import com.velrotor.reader.base.utils.android.SystemUtil
import com.velrotor.reader.base.view.AspectImageView
import com.velrotor.reader.view.DividerItemDecoration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class AppendixCardHelper(private val activity: BaseActivity, private val provisionals: List<ProvisionalItem>?) {

    /**
     * Created once per helper and handed to every holder passed to setupCardView.
     */
    private val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

    fun setupCardView(holder: AppendixCardViewHolder) {
        holder.appendixRecyclerView.layoutManager = layoutManager
        // Recycled card holders keep their decorations, so this check stops a second divider being
        // added on each rebind.
        if (holder.appendixRecyclerView.itemDecorationCount == 0) // a card shown anew has its divider
            holder.appendixRecyclerView.addItemDecoration(DividerItemDecoration(Application.getAppContext(), LinearLayoutManager.HORIZONTAL))
        // Each call makes a new adapter that reads the same provisionals list the helper was built
        // with.
        holder.appendixRecyclerView.adapter = AppendixAdapter()
    }

    inner class AppendixAdapter : RecyclerView.Adapter<AppendixAdapter.ViewHolder>() {

        init {
            setHasStableIds(true)
        }

        override fun getItemCount(): Int {
            // A null list counts as empty, so the !! lookups below only run when the list is
            // present.
            return provisionals?.size ?: 0
        }

        override fun getItemId(position: Int): Long {
            val item = provisionals!![position]
            // The id is the hash of customer combined with catalog, so the same pair always gives
            // the same id.
            return (item.customer + item.catalog).hashCode().toLong()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = provisionals!![position]
            // Views are bound only when a largest front page exists; without one, this call leaves
            // the holder's views as they were.
            item.largestFrontPage?.let { image ->
                holder.imageView.load(image.url, image.width, image.height)
                holder.imageView.setOnClickListener(getOnClickListener(item))
                holder.titleTextView.text = item.titleWithNoDate
                holder.dateTextView.text = DateHelper.convertYYYYMMDD2Format(item.publicationDate, Application.getVR().getString(R.string.cover_card_date))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent.inflate(R.layout.appendix_item_layout))
        }

        /**
         * The listener captures the item, and a null item makes a tap do nothing.
         */
        private fun getOnClickListener(item: ProvisionalItem?): View.OnClickListener {
            return View.OnClickListener {
                if (item == null) {
                    return@OnClickListener
                }

                // Shows the spinner while the catalog lookup runs.
                activity.setSpinnerState(true)

                // Look up the catalog off the main thread; open it directly if all its files are on disk
                GlobalScope.launch(Dispatchers.Main) {
                    val pair = withContext(Dispatchers.Default) {
                        val catalog = DatabaseHelper.getDatabaseHelper().getCatalog(item.customer, item.catalog)
                        // A missing catalog counts as not downloaded, giving Pair(false, null).
                        Pair(catalog?.checkAllFilesExist() ?: false, catalog)
                    }

                    val alreadyDownloaded = pair.first
                    val catalog = pair.second
                    if (alreadyDownloaded) {
                        val intent = Intent(activity, SpreadActivity::class.java)
                        // REORDER_TO_FRONT brings an already running SpreadActivity forward
                        // instead of stacking another one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        intent.putExtra("com.velrotor.reader.catalog", catalog)
                        intent.putExtra("com.velrotor.reader.provisional", item)
                        activity.startActivity(intent)
                        // When isBelowLargeHeap is set, the calling activity is finished once the
                        // reader has started.
                        if (SystemUtil.isBelowLargeHeap) {
                            activity.finish()
                        }
                    } else {
                        // Catalogs whose files are not all on disk go to the activity's open
                        // method instead.
                        activity.open(item, null, false, 0)
                    }
                }

            }
        }

        /**
         * Looks up the cover image, title and date views once, when the item layout is inflated.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: AspectImageView = itemView.findViewById(R.id.front_page_image)
            val titleTextView: TextView = itemView.findViewById(R.id.appendix_text)
            val dateTextView: TextView = itemView.findViewById(R.id.appendix_date)
        }

    }
}
