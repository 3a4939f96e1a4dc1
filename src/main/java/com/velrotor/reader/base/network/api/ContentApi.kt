/*
 * Declares the content server's kiosk endpoints as Retrofit calls that each return an RxJava
 * Single, so a request is sent only when the Single is subscribed. Retrofit drops query parameters
 * that are passed as null, and the path parameters fill in the customer and catalog segments.
 */
package com.velrotor.reader.base.network.api

import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.model.TitleItem
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The content server's kiosk API (base URL `R.string.url_content_api`): issues and their teasers.
 * Titles are `customer/folderId`, comma-separated; dates are yyyy-MM-dd or "tomorrow".
 */
interface ContentApi {

    /**
     * KioskRepository passes null for direction and offset in its plain newest-issues query, so
     * only titles, date and count are sent then.
     */
    @GET("provisionals")
    fun getProvisionals(@Query("titles") titles: String, @Query("date") date: String, @Query("count") count: Int,
                        @Query("direction") direction: String?, @Query("offset") offset: Int?): Single<ProvisionalKt>

    /**
     * Every parameter after titles may be null, and that parameter is then left out of the query
     * string.
     */
    @GET("related")
    fun getRelated(@Query("titles") titles: String, @Query("exclude") exclude: String?, @Query("tags") tags: String?,
                   @Query("match_tags") matchTags: String?, @Query("tags_mode") tagsMode: String?,
                   @Query("limit") limit: Int?): Single<ProvisionalKt>

    @GET("demo")
    fun getDemoProvisional(@Query("title") title: String): Single<ProvisionalKt>

    @GET("tiles")
    fun getTiles(@Query("titles") titles: String): Single<TitleItem.KioskTiles>

    /**
     * The path is built from both values, e.g. customer "abc" and catalog 12 give
     * provisional/abc/12.
     */
    @GET("provisional/{customer}/{catalog}")
    fun getSingleProvisional(@Path("customer") customer: String, @Path("catalog") catalog: Int): Single<ProvisionalKt>

    /**
     * TeaserRepository compares the returned list's version with the version it keeps, to decide
     * whether to store the teasers.
     */
    @GET("teasers/{customer}/{catalog}")
    fun getTeasers(@Path("customer") customer: String, @Path("catalog") catalog: Int): Single<Teaser.TeaserList>
}
