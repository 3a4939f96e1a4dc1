/*
 * Declares the Room database that holds podcast groups, podcasts and episodes, and gives the DAO
 * for them.
 */
package com.velrotor.reader.base.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.velrotor.reader.base.database.dao.PodcastGroupDao
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.model.room.PodcastGroup

/**
 * The app's Room database: the audio content (podcast groups, podcasts and their episodes).
 */
@Database(entities = [PodcastGroup::class, Podcast::class, PodcastEpisode::class], version = 1, exportSchema = false)
abstract class VelrotorDatabase : RoomDatabase() {

    abstract fun podcastGroupDao(): PodcastGroupDao

    companion object {
        /**
         * The file name under which this database is stored.
         */
        const val NAME = "velrotor.db"
    }
}
