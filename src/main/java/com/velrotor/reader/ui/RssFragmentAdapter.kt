/*
 * Splits RSS items into pager pages, either one page per category or a single page with every
 * item. The constructor fills rssData and pageTitles in step, so each index describes one page,
 * and getCount, getItem and getPageTitle read them by position.
 */
package com.velrotor.reader.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.adapters.RegisteringSupportFragmentPagerAdapter
import com.velrotor.reader.base.model.FullRSS

open class RssFragmentAdapter(
    supportFragmentManager: FragmentManager,
    rssItems: List<FullRSS>?,
    categories: List<String>?
) : RegisteringSupportFragmentPagerAdapter(supportFragmentManager) {

    private val rssData = mutableListOf<List<FullRSS>>()
    private val pageTitles = mutableListOf<String>()
    private val categories: List<String>?

    init {
        this.categories = categories
        // A null or empty item list gives zero pages.
        if (!rssItems.isNullOrEmpty()) {
            if (hasCategoryTabs()) {
                groupByCategory(rssItems, this.categories!!)
            } else {
                // An empty title is added so pageTitles stays the same length as rssData;
                // getPageTitle shows the string resource instead.
                pageTitles.add("")
                rssData.add(rssItems)
            }
        }
    }

    private fun hasCategoryTabs(): Boolean {
        return Application.getVR()
            .getBoolean(R.bool.show_rss_tab_with_categories) && !categories.isNullOrEmpty() && categories.size > 1
    }

    override fun getCount(): Int {
        return rssData.size
    }

    override fun getItem(position: Int): Fragment {
        return RssContentFragment.newInstance(rssData[position])
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val pageTitle = pageTitles[position]
        // The flag check runs again on every call instead of being cached.
        return when {
            hasCategoryTabs() -> pageTitle
            else -> Application.getVR().getString(R.string.rss)
        }
    }



    /**
     * With categories [A, B, C] and items A, A, C, this makes pages A (2 items) and C (1 item): B
     * has no items, so it gets no page. Items whose category is not in the list are dropped, and a
     * repeated category makes a repeated page.
     */
    private fun groupByCategory(rssItems: List<FullRSS>, rssCategories: List<String>) {
        for (category in rssCategories) {
            val categoryRssListItems = mutableListOf<FullRSS>()
            for (rssItem in rssItems) {
                val rssItemCategory = rssItem.getCategory()
                if (category == rssItemCategory) {
                    categoryRssListItems.add(rssItem)
                }
            }
            if (categoryRssListItems.isNotEmpty()) {
                pageTitles.add(category)
                rssData.add(categoryRssListItems)
            }
        }
    }
}
