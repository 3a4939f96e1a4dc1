package com.velrotor.reader.base.network.repository

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.network.api.ContentApi
import io.reactivex.Single

/**
 * The teasers of an issue: from the content server, kept in the database with their version.
 */
class TeaserRepository(
    private val contentApi: ContentApi,
    private val appResources: AppResources,
    private val databaseHelper: DatabaseHelper
) {

    /** The kept teasers of the issue, or the server's, which are then kept. */
    fun getTeasers(customer: String, catalog: Int): Single<List<Teaser>> =
        Single.fromCallable { databaseHelper.getTeasers(customer, catalog) }
            .flatMap { kept -> if (kept.isNotEmpty()) Single.just(kept) else download(customer, catalog).map { it.teasers } }

    /** Asks the server for the teasers; keeps them when they are newer than [teaserVersion]. @return their version */
    fun checkForTeaserUpdates(customer: String, catalog: Int, teaserVersion: Int): Single<Int> =
        contentApi.getTeasers(customer, catalog).map { list ->
            if (list.version > teaserVersion) databaseHelper.saveTeasers(customer, catalog, list.version, list.teasers)
            list.version
        }

    private fun download(customer: String, catalog: Int): Single<Teaser.TeaserList> =
        contentApi.getTeasers(customer, catalog).doOnSuccess { databaseHelper.saveTeasers(customer, catalog, it.version, it.teasers) }
}

/** The teasers of one category, in their order. */
fun getTeasersByCategory(teasers: List<Teaser>, category: String): List<Teaser> = teasers.filter { it.category == category }
