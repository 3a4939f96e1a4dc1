/*
 * Replaces and reads each feed source's podcasts, episodes and groups with raw SQL on the Room
 * database. savePodcasts rebuilds a source inside one transaction. Before deleting anything, it
 * reads each incoming episode's saved listening position so the new rows keep it. Every read goes
 * through podcasts and episodes. podcasts joins each podcast to its group and orders by group
 * priority, then title. episodes lists a podcast's episodes newest first.
 */
package com.velrotor.reader.base.database.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.google.android.exoplayer2.upstream.cache.Cache
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.model.room.PodcastGroup
import com.velrotor.reader.base.model.room.relations.PodcastWithEpisodes
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.storage.Storage

/**
 * The podcasts of the audio feeds in the app's Room database, with their episodes and groups.
 */
class PodcastDaoHelper(
    private val database: VelrotorDatabase,
    private val audioPreferences: AudioPreferences,
    private val storage: Storage,
    private val cache: Cache
) {

    /**
     * Keeps the podcasts of a feed in place of those it had; an episode keeps how far it was listened to.
     */
    fun savePodcasts(source: String, groups: List<PodcastGroup>, podcasts: List<PodcastWithEpisodes>) {
        // A failure anywhere inside rolls back every delete and insert, so the source keeps its
        // old rows.
        database.runInTransaction {
            val db = database.openHelper.writableDatabase
            // Positions are read before the deletes below wipe them, and they are matched by media
            // id across all sources. For example, a stored e1 at 42000 maps to 42000, and an id
            // with no row maps to null.
            val positions = podcasts.flatMap { it.episodes }.associate { it.mediaId to position(it.mediaId) }
            // Episodes go first, while their podcasts still match the subquery.
            db.delete("podcast_episode", "podcast_id IN (SELECT id FROM podcast WHERE source = ?)", arrayOf(source))
            db.delete("podcast", "source = ?", arrayOf(source))
            groups.forEach { database.podcastGroupDao().insert(it) }
            for (item in podcasts) {
                // CONFLICT_REPLACE turns a key clash into replacing the existing row instead of a
                // failed insert.
                db.insert("podcast", SQLiteDatabase.CONFLICT_REPLACE, ContentValues().apply {
                    put("id", item.podcast.id)
                    put("title", item.podcast.title)
                    put("description", item.podcast.description)
                    put("image_url", item.podcast.imageUrl)
                    put("source", source)
                    put("group_title", item.podcast.groupTitle)
                })
                for (episode in item.episodes) {
                    db.insert("podcast_episode", SQLiteDatabase.CONFLICT_REPLACE, ContentValues().apply {
                        put("media_id", episode.mediaId)
                        put("podcast_id", item.podcast.id)
                        put("title", episode.title)
                        put("author", episode.author)
                        put("date", episode.date)
                        put("duration", episode.duration)
                        put("image_url", episode.imageUrl)
                        put("audio_url", episode.audioUrl)
                        put("song_progress", episode.songProgress)
                        // A stored position wins, so e1 is saved at 42000 even if the feed sends
                        // 0; the feed's value is used only for ids with no stored row.
                        put("last_position", positions[episode.mediaId] ?: episode.lastKnownPositionInMillis)
                    })
                }
            }
        }
    }

    fun getPodcastsFromSource(source: String): List<PodcastWithEpisodes> = podcasts("source = ?", arrayOf(source))

    fun getAllPodcasts(): List<PodcastWithEpisodes> = podcasts(null, emptyArray())

    /**
     * COUNT(*) always yields one row, so moveToFirst is not checked.
     */
    fun getCountOfPodcasts(): Int = database.query("SELECT COUNT(*) FROM podcast", emptyArray()).use { it.moveToFirst(); it.getInt(0) }

    /**
     * Also null when the podcast's group title matches no podcast_group row, because podcasts uses
     * an inner join.
     */
    fun getPodcast(id: String): PodcastWithEpisodes? = podcasts("id = ?", arrayOf(id)).firstOrNull()

    fun getEpisode(mediaId: String): PodcastEpisode? = episodes("media_id = ?", mediaId).firstOrNull()

    /**
     * Returns the saved last_position of the first row with this media id, or null when no row has
     * it.
     */
    private fun position(mediaId: String): Long? =
        database.query("SELECT last_position FROM podcast_episode WHERE media_id = ?", arrayOf(mediaId)).use {
            if (it.moveToFirst()) it.getLong(0) else null
        }

    /** The podcasts, by their group's priority and title, with their episodes newest first. */
    private fun podcasts(where: String?, args: Array<String>): List<PodcastWithEpisodes> {
        // The condition is prefixed with p., so "source = ?" becomes " WHERE p.source = ?"; a null
        // condition leaves the WHERE out.
        val sql = "SELECT p.id, p.title, p.description, p.image_url, p.source, p.group_title, g.priority FROM podcast p" +
                " JOIN podcast_group g ON g.title = p.group_title" + (where?.let { " WHERE p.$it" } ?: "") +
                " ORDER BY g.priority, p.title"
        // toList must stay inside use, since the lazy sequence would otherwise read a closed
        // cursor. Each row runs a nested episodes query while this cursor is open.
        return database.query(sql, args).use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map {
                val podcast = Podcast(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4), it.getString(5))
                PodcastWithEpisodes(podcast, episodes("podcast_id = ?", podcast.id), PodcastGroup(podcast.groupTitle, it.getInt(6)))
            }.toList()
        }
    }

    /**
     * The where text is spliced into the SQL and must hold exactly one ? for arg. The getters
     * below follow the SELECT column order.
     */
    private fun episodes(where: String, arg: String): List<PodcastEpisode> =
        database.query("SELECT media_id, podcast_id, title, author, date, duration, image_url, audio_url, song_progress, last_position" +
                " FROM podcast_episode WHERE $where ORDER BY date DESC", arrayOf(arg)).use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map {
                PodcastEpisode(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getLong(4), it.getLong(5),
                    it.getString(6), it.getString(7), it.getInt(8), it.getLong(9))
            }.toList()
        }
}
