package com.velrotor.reader.model.content.search

import com.velrotor.reader.base.model.SearchResult

/**
 * A page of the archive search's hits: the offset of the next page (negative when there is none) and the count of
 * all hits.
 */
class ArchiveSearchResultSet(
    val nextOffset: Int,
    val resultCount: Int,
    override val searchResults: List<SearchResult>
) : SearchResultSet {
    /**
     * This is empty until the caller sets the query that produced these hits.
     */
    override var query: String = ""
}
