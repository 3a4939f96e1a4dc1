package com.velrotor.reader.base.network.api

import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The cache server's API (base URL `R.string.url_cache_api`): the JSON feeds of the audio configurations,
 * `{"podcasts": [{"id", "title", "description", "image_url", "group", "group_priority",
 * "episodes": [{"media_id", "title", "author", "date" (yyyy-MM-dd), "duration" (s), "image_url", "audio_url"}]}]}`.
 */
interface CacheApi {

    /**
     * Directory and file form the path under the base URL. The untyped map leaves reading the
     * fields to the caller.
     */
    @GET("{directory}/{file}")
    suspend fun getAudioFeed(@Path("directory") directory: String, @Path("file") fileName: String): Map<String, Any?>
}
