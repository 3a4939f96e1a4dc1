/*
 * Declares a serializable pairing of a query string with its search results.
 */
package com.velrotor.reader.model.content.search

import com.velrotor.reader.base.model.SearchResult

import java.io.Serializable

interface SearchResultSet : Serializable {
    val query: String
    val searchResults: List<SearchResult>
}
