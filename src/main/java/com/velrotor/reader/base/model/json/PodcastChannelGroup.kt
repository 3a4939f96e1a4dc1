/*
 * A podcast channel group parsed by Moshi, with an optional priority and name that stay null when
 * absent.
 */
package com.velrotor.reader.base.model.json

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class PodcastChannelGroup(

    @Json(name = "priority")
    val priority: Int?,

    @Json(name = "name")
    val name: String?
)
