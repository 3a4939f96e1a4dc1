/*
 * A Room query result that joins a podcast to its episodes, whose podcast_id matches the podcast's
 * id. It also joins the podcast to its group, whose title matches the podcast's group_title
 * column.
 */
package com.velrotor.reader.base.model.room.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.model.room.PodcastGroup

data class PodcastWithEpisodes(
    @Embedded val podcast: Podcast,
    @Relation(
        parentColumn = "id",
        entityColumn = "podcast_id"
    )
    val episodes: List<PodcastEpisode>,
    @Relation(
        parentColumn = "group_title",
        entityColumn = "title"
    )
    val group: PodcastGroup
)
