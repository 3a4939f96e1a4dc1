package com.velrotor.reader.base.model.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A podcast of an audio feed ([source] = "directory/file name" of the feed).
 */
@Entity(tableName = "podcast")
data class Podcast(
    @PrimaryKey val id: String,
    val title: String?,
    val description: String?,
    @ColumnInfo(name = "image_url") val imageUrl: String?,
    val source: String,
    @ColumnInfo(name = "group_title") val groupTitle: String
)
