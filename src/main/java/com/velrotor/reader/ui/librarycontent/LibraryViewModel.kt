/*
 * Holds library screen state in a ViewModel so that catalogs, top-story covers, search results,
 * the query and the current mode outlive configuration changes, with no logic of its own.
 */
package com.velrotor.reader.ui.librarycontent

import androidx.lifecycle.ViewModel
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.ui.LibraryActivity

class LibraryViewModel: ViewModel() {
    val catalogs: List<Catalog> = ArrayList()
    val topStories: HashMap<Long, TopStoryCoverData> = HashMap(0)

    val searchResults: MutableList<Article> = ArrayList()
    var stateOfLibrary: LibraryActivity.StateOfLibrary = LibraryActivity.StateOfLibrary.NORMAL
    var searchQuery: String? = null

    var hasArticles: Boolean = false
}
