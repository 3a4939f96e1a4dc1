/*
 * Adapts an issue's narrated article to AudioItem, deriving its identity and duration unit from
 * its fields.
 */
package com.velrotor.reader.base.model

import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.utils.storage.Storage
import java.util.concurrent.TimeUnit

/**
 * An article of an issue that is read aloud: its teaser with the recording ([duration] in seconds).
 */
data class NarratedArticle(
    val customer: String,
    val catalog: Int,
    val refId: String,
    override val title: String?,
    val page: Int,
    override val author: String?,
    val category: String?,
    override val duration: Long,
    override val imageUrl: String?,
    override val audioUrl: String
) : AudioItem {

    /**
     * For example, customer "abc", catalog 42 and refId "r7" give "abc/42/r7".
     */
    override val mediaId: String
        get() = "$customer/$catalog/$refId"

    /**
     * Declared in the body, so the data class's equals, hashCode and copy ignore it. It starts at
     * 0.
     */
    override var lastKnownPositionInMillis: Long = 0

    override val durationUnit: TimeUnit
        get() = TimeUnit.SECONDS

    /**
     * Null when there is no imageUrl. Otherwise the file name is the URL's hex hash code, with no
     * extension.
     */
    override fun absolutePathToLocaleImage(): String? =
        imageUrl?.let { Storage.getInstance().getFile("audio/images/" + Integer.toHexString(it.hashCode())).absolutePath }
}
