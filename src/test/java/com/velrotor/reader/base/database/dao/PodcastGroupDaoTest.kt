/*
 * Exercises the podcast group DAO on a Room database that allows main-thread queries, and checks
 * the stored rows through raw SQL rather than through the DAO itself.
 */
package com.velrotor.reader.base.database.dao

import android.database.sqlite.SQLiteConstraintException
import androidx.room.Room
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.model.room.PodcastGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The podcast groups kept in the app's Room database through their DAO.
 */
@RunWith(RobolectricTestRunner::class)
class PodcastGroupDaoTest {

    private val database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), VelrotorDatabase::class.java, VelrotorDatabase.NAME)
        .allowMainThreadQueries().build()
    private val dao = database.podcastGroupDao()

    /**
     * Reads every group as a title-to-priority pair, ordered by priority. The sequence ends when
     * the cursor has no next row, and use closes the cursor afterwards.
     */
    private fun groups(): List<Pair<String, Int>> =
        database.openHelper.readableDatabase.query("SELECT title, priority FROM podcast_group ORDER BY priority").use {
            generateSequence { if (it.moveToNext()) it.getString(0) to it.getInt(1) else null }.toList()
        }

    @Test
    fun groupsAreInsertedReplacedUpdatedAndDeleted() {
        // Inserting the list returns the new row ids, 1 and 2, in order.
        assertEquals(listOf(1L, 2L), dao.insert(listOf(PodcastGroup("Handball", 2), PodcastGroup("Football", 3))))
        // Inserting a single group with an existing title replaces that row's priority (2 becomes
        // 1) instead of failing.
        dao.insert(PodcastGroup("Handball", 1))
        assertEquals(listOf("Handball" to 1, "Football" to 3), groups())
        // Inserting the list form with an existing title throws a constraint error instead of
        // replacing the row.
        assertThrows(SQLiteConstraintException::class.java) { dao.insert(listOf(PodcastGroup("Football", 0))) }

        // update returns the number of rows changed: 1 for Football, and 0 for Volleyball, which
        // is absent.
        assertEquals(1, dao.update(PodcastGroup("Football", 0)))
        assertEquals(0, dao.update(PodcastGroup("Volleyball", 5)))
        assertEquals(listOf("Football" to 0, "Handball" to 1), groups())

        // The row is found even though only the title is given.
        dao.delete(PodcastGroup("Handball"))
        assertEquals(listOf("Football" to 0), groups())
        database.close()
    }
}
