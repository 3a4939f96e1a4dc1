package com.velrotor.reader.model.content.search

import com.velrotor.reader.base.model.SearchResult

/**
 * A hit of the archive search: the page of an issue, with the article's title and a piece of its text.
 */
class ArchiveSearchResult(
    customer: String,
    catalogNumber: Int,
    val page: Int,
    val title: String,
    val content: String,
    val published: String,
    val thumb: String?
) : SearchResult(customer, catalogNumber)
