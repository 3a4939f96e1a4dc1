/*
 * Drives paging in both directions for one RecyclerView column of date-tagged items. Each scroll
 * checks whether the visible window is within a threshold of either end of the layout manager's
 * items. Scrolling down near the end asks the subclass to load by the last item's date in the PAST
 * direction. Scrolling up near the start does the same with the first item's date in the FUTURE
 * direction. mLastLoadedDate blocks repeat requests, and meeting the min or max date a second time
 * reports that everything is loaded. Scroll offsets are also passed on to an optional listener.
 */
package com.velrotor.reader.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.ApiDateDirections
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.ui.kioskcontent.KioskFragment

abstract class EndlessScrollListener(linearLayoutManager: LinearLayoutManager,
                                     provisionals: ArrayList<ProvisionalItem>,
                                     minDate: String,
                                     maxDate: String,
                                     position: Int
) : RecyclerView.OnScrollListener() {
    private val mLayoutManager: LinearLayoutManager = linearLayoutManager
    private var mProvisionalList: ArrayList<ProvisionalItem> = provisionals
    private val mMinDate: String = minDate
    private val mMaxDate: String = maxDate
    private val mColumnId: Int = position

    /**
     * Big screens start loading four items from an edge instead of two.
     */
    private val mLoadMoreThreshold: Int = if (Screen.isBigScreen()) {
        4
    } else {
        2
    }

    /**
     * Only the most recent request's date is kept, shared by both directions, so a date blocks
     * repeats only until the other direction requests a different one.
     */
    private var mLastLoadedDate: String? = null
    private var mOnScrolledListener: KioskFragment.OnScrolledListener? = null

    /**
     * If there isn't more items to the left or right of the RecyclerView container, this get's called
     */
    abstract fun allItemIsInTheList()

    abstract fun onLoadMore(newDate: String, direction: ApiDateDirections, offset: Int)

    /**
     * @return: Loading is in progress
     */
    abstract fun isLoading(): Boolean

    /**
     * @return: Count items on the date
     */
    private fun countItemsOnDate(date: String): Int = mProvisionalList.count { date == it.publicationDate }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val childCount = recyclerView.childCount
        val itemCount = mLayoutManager.itemCount
        val firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition()

        // Approaching the end of the list
        val isApproachingEndOfList = (itemCount - childCount) <= (mLoadMoreThreshold + firstVisibleItem)

        // Example: with 20 items, 6 attached children, threshold 2 and first visible position 12,
        // 20 - 6 = 14 <= 2 + 12, so the list counts as near its end; dy > 0 limits this branch to
        // downward scrolls.
        if (isApproachingEndOfList && mProvisionalList.isNotEmpty() && dy > 0) {
            val latestDateProvisional = mProvisionalList.last().publicationDate

            // The end is reported only when the min date was already requested and the list still
            // ends on it; the offset passed to onLoadMore counts how many items of that date the
            // list already holds.
            if (latestDateProvisional == mMinDate && latestDateProvisional == mLastLoadedDate) {
                allItemIsInTheList()
            } else if (latestDateProvisional != mLastLoadedDate) {
                onLoadMore(latestDateProvisional, ApiDateDirections.PAST, countItemsOnDate(latestDateProvisional))
                mLastLoadedDate = latestDateProvisional
            }
        }

        // Approaching the start of the list
        val isApproachingStartOfList = firstVisibleItem <= (mLoadMoreThreshold)

        // Near the start means the first visible position is at most the threshold, for example 0
        // to 2 on small screens; dy < 0 limits this branch to upward scrolls.
        if (isApproachingStartOfList && mProvisionalList.isNotEmpty() && dy < 0) {
            val firstDateProvisional = mProvisionalList.first().publicationDate
            if (firstDateProvisional == mMaxDate && firstDateProvisional == mLastLoadedDate) {
                allItemIsInTheList()
            } else if (firstDateProvisional != mLastLoadedDate) {
                onLoadMore(firstDateProvisional, ApiDateDirections.FUTURE, countItemsOnDate(firstDateProvisional))
                mLastLoadedDate = firstDateProvisional
            }
        }

        // The offset is reported only when a child view is attached, tagged with the column id
        // given at construction.
        if (mOnScrolledListener != null && recyclerView.getChildAt(0) != null) {
            mOnScrolledListener?.scrollContent(mColumnId, recyclerView.computeVerticalScrollOffset(), dy)

        }
    }

    /**
     * Set the listener notified about scrolled content
     */
    fun setOnScrolledListener(scrolledListener: KioskFragment.OnScrolledListener?) {
        this.mOnScrolledListener = scrolledListener
    }

    /**
     * Update the list of displayed items
     */
    fun updateProvisionalList(provisionals: ArrayList<ProvisionalItem>) {
        // The reference is replaced and read on the next scroll, so a caller that builds a new
        // list after loading must pass it here for the date checks to see it.
        this.mProvisionalList = provisionals
    }
}
