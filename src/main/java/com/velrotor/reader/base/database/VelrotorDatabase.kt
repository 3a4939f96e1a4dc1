package com.velrotor.reader.base.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.velrotor.reader.base.database.dao.PodcastGroupDao
import com.velrotor.reader.base.model.room.PodcastGroup

/**
 * The app's Room database: the audio content (podcast groups).
 */
@Database(entities = [PodcastGroup::class], version = 1, exportSchema = false)
abstract class VelrotorDatabase : RoomDatabase() {

    abstract fun podcastGroupDao(): PodcastGroupDao

    companion object {
        const val NAME = "velrotor.db"
    }
}
