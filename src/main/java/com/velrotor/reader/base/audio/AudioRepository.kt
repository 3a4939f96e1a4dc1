package com.velrotor.reader.base.audio

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.model.room.PodcastGroup
import com.velrotor.reader.base.model.room.relations.PodcastWithEpisodes
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.android.audioDirectory
import com.velrotor.reader.base.utils.android.audioFileName
import com.velrotor.reader.base.utils.android.getAllAudioConfigurationsForApp
import java.text.SimpleDateFormat
import java.util.Locale
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * The app's audio: the podcasts of its audio feeds, from the cache server, kept in the Room database (off the main
 * thread), and the issues' articles that are read aloud.
 */
class AudioRepository(
    private val databaseHelper: DatabaseHelper,
    private val podcastDaoHelper: PodcastDaoHelper,
    private val appResources: AppResources,
    private val teaserRepository: TeaserRepository,
    private val cacheApi: CacheApi,
    private val audioPreferences: AudioPreferences
) {

    /** The podcasts of every audio feed of the app, fetched anew and kept. */
    val allPodcasts: Flow<List<PodcastWithEpisodes>> = flow {
        for (configuration in AppConfig.config.getAllAudioConfigurationsForApp()) {
            val directory = configuration.audioDirectory
            val fileName = configuration.audioFileName
            if (directory != null && fileName != null) refresh(directory, fileName)
        }
        emit(podcastDaoHelper.getAllPodcasts())
    }.flowOn(Dispatchers.IO)

    /** The podcasts of one feed: the kept ones first, when there are, then those fetched anew. */
    fun getPodcasts(directory: String, fileName: String): Flow<List<PodcastWithEpisodes>> = flow {
        val source = "$directory/$fileName"
        podcastDaoHelper.getPodcastsFromSource(source).takeIf { it.isNotEmpty() }?.let { emit(it) }
        refresh(directory, fileName)
        emit(podcastDaoHelper.getPodcastsFromSource(source))
    }.flowOn(Dispatchers.IO)

    /** The podcast of that id, as kept. */
    suspend fun getPodcastForId(id: String): PodcastWithEpisodes? = withContext(Dispatchers.IO) { podcastDaoHelper.getPodcast(id) }

    /** The episode of that media id as kept, with how far it was listened to. */
    suspend fun getAudioItemForMediaId(mediaId: String): AudioItem? = withContext(Dispatchers.IO) { podcastDaoHelper.getEpisode(mediaId) }

    /** The articles that are read aloud, in the order of its teasers. */
    fun getTeasersWithNarratedArticles(customer: String, catalog: Int): Observable<List<NarratedArticle>> =
        teaserRepository.getTeasers(customer, catalog).map { teasers ->
            teasers.filter { !it.audioUrl.isNullOrBlank() }.map {
                NarratedArticle(it.customer, it.catalog, it.refID, it.title, if (it.page > 0) it.page else -1, it.author,
                    it.category, it.audioDuration, it.imageURL, it.audioUrl)
            }
        }.toObservable()

    private suspend fun refresh(directory: String, fileName: String) {
        val feed = cacheApi.getAudioFeed(directory, fileName)
        val groups = mutableListOf<PodcastGroup>()
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        val podcasts = (feed["podcasts"] as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>().map { p ->
            val group = p["group"] as? String ?: ""
            groups += PodcastGroup(group, (p["group_priority"] as? Number)?.toInt() ?: 0)
            val id = p["id"] as String
            val episodes = (p["episodes"] as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>().map { e ->
                PodcastEpisode(e["media_id"] as String, id, e["title"] as? String ?: "", e["author"] as? String,
                    (e["date"] as? String)?.let { date.parse(it)?.time } ?: 0L, (e["duration"] as? Number)?.toLong() ?: 0L,
                    e["image_url"] as? String, e["audio_url"] as String)
            }
            PodcastWithEpisodes(Podcast(id, p["title"] as? String, p["description"] as? String, p["image_url"] as? String,
                "$directory/$fileName", group), episodes, PodcastGroup(group))
        }
        podcastDaoHelper.savePodcasts("$directory/$fileName", groups.distinctBy { it.title }, podcasts)
    }
}
