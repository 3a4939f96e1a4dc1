package com.velrotor.reader.base.network.repository

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.TitleItem
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.utils.UserConfig
import io.reactivex.Single

/**
 * The kiosk's issues, as the content server announces them.
 */
class KioskRepository(
    private val contentApi: ContentApi,
    private val databaseHelper: DatabaseHelper,
    private val teaserRepository: TeaserRepository,
    private val appResources: AppResources
) {

    /** The newest issue of all the kiosks' titles, as the night's download asks for it. */
    fun getProvisionals(): Single<ProvisionalKt> = getProvisionals(UserConfig.getAllTitles(), "tomorrow", 1)

    /** The newest [count] issues of the titles published up to [date] ("tomorrow" or yyyy-MM-dd). */
    fun getProvisionals(titles: Array<String>, date: String, count: Int): Single<ProvisionalKt> =
        contentApi.getProvisionals(titles.joinToString(","), date, count, null, null)

    /** [count] issues from [date] on in [direction], past the first [offset] of that date. */
    fun getProvisionals(titles: Array<String>, date: String, count: Int, direction: String, offset: Int): Single<ProvisionalKt> =
        contentApi.getProvisionals(titles.joinToString(","), date, count, direction, offset)

    /**
     * Related issues of the titles. No exclusion and no limit are sent, so the server's defaults
     * decide both.
     */
    fun getRelated(titles: Array<String>, tags: String?, matchTags: String?, tagsMode: String?): Single<ProvisionalKt> =
        contentApi.getRelated(titles.joinToString(","), null, tags, matchTags, tagsMode, null)

    /**
     * Titles and excluded issues each go as one comma-separated value, e.g. ["a/1", "b/2"] as
     * "a/1,b/2". A null exclude is left out of the query.
     */
    fun getRelated(titles: Array<String>, exclude: Array<String>?, tags: String?, matchTags: String?, tagsMode: String?,
                   limit: Int): Single<ProvisionalKt> =
        contentApi.getRelated(titles.joinToString(","), exclude?.joinToString(","), tags, matchTags, tagsMode, limit)

    fun getDemoProvisional(demoTitle: String): Single<ProvisionalKt> = contentApi.getDemoProvisional(demoTitle)

    /**
     * An empty list sends titles as an empty string.
     */
    fun getTiles(titles: List<String>): Single<TitleItem.KioskTiles> = contentApi.getTiles(titles.joinToString(","))

    /**
     * One issue by customer and catalog number, without asking for the newest.
     */
    fun getSingleProvisional(customer: String, catalog: Int): Single<ProvisionalKt> =
        contentApi.getSingleProvisional(customer, catalog)
}
