/*
 * A Room table of podcast groups keyed by title, with a priority that defaults to zero.
 */
package com.velrotor.reader.base.model.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "podcast_group")
data class PodcastGroup(
    @PrimaryKey val title: String,
    @ColumnInfo(name = "priority") val priority: Int = 0
)
