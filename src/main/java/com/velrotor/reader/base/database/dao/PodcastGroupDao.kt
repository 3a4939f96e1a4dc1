/*
 * Room access to podcast groups: insert replaces any row with the same primary key and returns
 * that row's id.
 */
package com.velrotor.reader.base.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy

import com.velrotor.reader.base.model.room.PodcastGroup

@Dao
interface PodcastGroupDao : BaseDao<PodcastGroup> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: PodcastGroup): Long

}
