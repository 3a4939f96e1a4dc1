/*
 * Builds the podcast card shown in a kiosk. setupPodcastModule picks the audio feed from its
 * arguments, from the selected region's "audio" JSON or from the kiosk's own. It then collects
 * that feed's podcasts from AudioRepository, keeps the newest episodes and passes them to
 * updateUI. updateUI binds the episodes to the shared adapter on the main thread, or hides the
 * card when there are none or the flow failed. While episodes are shown, one looping job polls the
 * player each second and writes the playing episode's position into its row, while card callbacks
 * are forwarded to AudioPlayerManager.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.View
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.exception.InvalidConfigurationException
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.config.JSONHelper
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.utils.android.audioDirectory
import com.velrotor.reader.base.utils.android.audioFileName
import com.velrotor.reader.base.utils.android.id
import com.velrotor.reader.base.utils.android.regionId
import com.velrotor.reader.base.utils.android.regions
import com.velrotor.reader.base.utils.extensions.setMargin
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.json.JSONObject

class PodcastModuleViewModel @Inject constructor(
    val appResources: AppResources,
    internal val podcastDao: PodcastDaoHelper,
    internal val audioRepository: AudioRepository,
    internal val audioPlayerHelper: AudioPlayerHelper,
    private val audioPlayerManager: AudioPlayerManager,
    internal val navigator: Navigator,
) : BaseViewModel<Any>(), KioskPodcastCardCallback {

    /**
     * The listener reads audioDirectory and audioFileName at click time, so it uses whatever
     * setupPodcastModule last stored. Clicks on any other view id do nothing.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener { view ->
            when (view.id) {
                R.id.podcast_card_show_all -> {
                    // With the flag on, only podcasts from the configured feed path are counted. A
                    // feed holding exactly one podcast opens that podcast's overview, while zero
                    // or two or more open the audio universe.
                    if (appResources.getBoolean(R.bool.show_single_feed_in_audio_universe)) {
                        viewModelScope.launch(Dispatchers.IO) {
                            val podcasts =
                                podcastDao.getPodcastsFromSource("${audioDirectory}/${audioFileName}")
                            if (podcasts.size == 1) {
                                navigator.startPodcastOverviewActivity(podcasts.first().podcast.id)
                            } else {
                                navigator.startAudioUniverse()
                            }
                        }
                    } else {
                        // With the flag off, every stored podcast is counted, whatever feed the
                        // kiosk uses, and the same one-versus-many rule applies.
                        viewModelScope.launch(Dispatchers.IO) {
                            val podcasts = podcastDao.getAllPodcasts()
                            if (podcasts.size == 1) {
                                navigator.startPodcastOverviewActivity(podcasts.first().podcast.id)
                            } else {
                                navigator.startAudioUniverse()
                            }
                        }
                    }
                }
            }

    }
    /**
     * Set by setupPodcastModule, possibly replaced from region or kiosk config, and read later by
     * the show-all listener and the log messages.
     */
    var audioFileName: String? = null
    var audioDirectory: String? = null

    /**
     * observeProgress finds rows by item id (the episode's hashCode), and RecyclerView only
     * resolves item ids when stable ids are enabled.
     */
    val adapter = PodcastModuleListAdapter().apply {
        setHasStableIds(true)
    }

    override fun onPlayClick(audioItem: AudioItem) {
        // dialogHelper comes from BaseViewModel and must be set before any play or download click,
        // because !! throws when it is null.
        viewModelScope.launch {
            audioPlayerManager.playAudioItem(
                audioItem,
                AudioTrackingSource.AudioUniverse,
                dialogHelper!!,
                true
            )
        }
    }

    override fun onDownloadClicked(episode: PodcastEpisode) {
        viewModelScope.launch {
            audioPlayerManager.queueAudioItem(
                episode,
                AudioTrackingSource.AudioUniverse,
                dialogHelper!!
            )
        }
    }

    /**
     * Removing a finished download and stopping a running one (below) both just take the episode
     * out of the manager's queue.
     */
    override fun onRemoveDownloadClicked(episode: PodcastEpisode) {
        audioPlayerManager.removeAudioItemFromQueue(episode)
    }

    override fun onStopDownloadClicked(episode: PodcastEpisode) {
        audioPlayerManager.removeAudioItemFromQueue(episode)
    }

    fun setupPodcastModule(
        tempAudioFileName: String?,
        tempAudioDirectory: String?,
        moduleTitle: String?,
        viewHolder: PodcastModuleViewHolder,
    ) {
        // A null module title falls back to the default card title string.
        viewHolder.moduleTitleTextView?.text =
            moduleTitle ?: appResources.getString(R.string.kiosk_podcast_card_title)
        val showAllButtonText =
            appResources.getString(R.string.kiosk_podcast_card_show_all)
        viewHolder.showAllButton?.text = showAllButtonText
        viewHolder.showAllButton?.setOnClickListener(clickListener)

        // The same adapter instance is attached on each call, so a newly bound holder shows the
        // list this model already holds.
        viewHolder.podcastModuleRecyclerView?.adapter = adapter
        this.audioDirectory = tempAudioDirectory
        this.audioFileName = tempAudioFileName

        val selectedKiosk = AppConfig.config.navigation.selectedKiosk
        // Config lookup only runs when no directory was passed. A passed directory with a blank
        // file name skips the lookup and then fails the check below.
        if (this.audioDirectory.isNullOrBlank()) {
            if (this.audioDirectory.isNullOrBlank()) {
                // A result of -1 skips the region search and goes straight to the kiosk-level
                // fallback.
                val selectedRegion = UserConfig.getSelectedRegion(selectedKiosk.id)
                if (selectedRegion != -1) {
                    // Every region whose id matches and has an "audio" object overwrites both
                    // values, so if several match, the last one wins.
                    JSONHelper.iterator(selectedKiosk.regions).forEach {
                        if (it.regionId == selectedRegion) {
                            val audioJson = it.opt("audio") as JSONObject?
                            if (audioJson != null) {
                                audioFileName = audioJson.audioFileName
                                this.audioDirectory = audioJson.audioDirectory
                            }
                        }
                    }
                }
                // The kiosk's own "audio" object is used when no region is selected, or when the
                // region supplied neither value. If a region supplied only one of the two, there
                // is no fallback, and the check below returns.
                if (selectedRegion == -1 || (this.audioDirectory.isNullOrBlank() && audioFileName.isNullOrBlank())) {
                    val audioJson = selectedKiosk.opt("audio") as JSONObject?
                    if (audioJson != null) {
                        audioFileName = audioJson.audioFileName
                        this.audioDirectory = audioJson.audioDirectory
                    }
                }
            }
        }

        val fileName = this.audioFileName
        val directory = this.audioDirectory
        // Both a file name and a directory are needed. Debug builds throw so the misconfiguration
        // is noticed, while other builds leave the card untouched and collect nothing.
        if (fileName.isNullOrBlank() || directory.isNullOrBlank()) {
            if (appResources.isDebug) {
                // There is no audio configuration so there's also no podcasts
                throw InvalidConfigurationException("Podcast module for kiosk with id '${selectedKiosk.id}' is invalid. Maybe you have setup a module which tries to use the general AudioObject, but the kiosk doesn't contain one? See the README (Use the kiosk/region feed) in the audio feature module for help.")
            }
            return
        }

        // Collection runs in viewModelScope and each emission rebuilds the list. After an error,
        // catch logs it and hides the card via updateUI, and the flow then ends, so no further
        // updates arrive.
        audioRepository.getPodcasts(directory, fileName,)
            .catch {
                Logging.error(this, "Failed to setup podcast card in kiosk with configuration $audioDirectory/$audioFileName", it)
                updateUI(viewHolder, error = it)
            }
            .onEach { podcasts ->
            Logging.info(this, "Setting podcasts feed for $audioDirectory/$audioFileName. Found ${podcasts.map { it.podcast.title }}")
            // Episodes of all podcasts are merged and sorted newest first, since b is compared to
            // a. compareValues ranks null below any date, so undated episodes end up last. For
            // example, 3 plus 4 episodes with a limit of 5 keeps the five newest of the seven.
            val episodes = podcasts.flatMap { it.episodes }
                .sortedWith { a, b -> compareValues(
        b.date,
        a.date,
    ) }
                .take(appResources.getInteger(R.integer.amount_of_podcast_episodes_in_kiosk_card))
            updateUI(viewHolder, episodes)
        }.launchIn(viewModelScope)
    }

    internal suspend fun updateUI(
        viewHolder: PodcastModuleViewHolder,
        episodes: List<PodcastEpisode> = emptyList(),
        error: Throwable? = null,
    ) {
        // All binding, including the per-episode podcast lookups, happens on the main thread
        // because it touches views and the adapter.
        withContext(Dispatchers.Main) {
            // An error hides the card even if episodes were passed.
            if (episodes.isNotEmpty() && error == null) {
                viewHolder.podcastModuleContainer?.visibility = View.VISIBLE
                // The card margin is applied only while visible and reset to 0 when hidden, so a
                // collapsed card leaves no gap.
                val margin = appResources.getDimensionPixelSize(R.dimen.card_margin)
                viewHolder.podcastModuleCard?.setMargin(margin)
                Logging.info(this, "Found these episodes to show ${episodes.map { it.title }}")
                val items =
                    episodes.map {
                        // An unknown podcastId gives a null podcast, and the item is built without
                        // it.
                        val podcast =
                            audioRepository.getPodcastForId(it.podcastId)
                        PodcastKioskItem(
                            it,
                            podcast?.podcast,
                            appResources,
                            audioPlayerHelper,
                            this@PodcastModuleViewModel
                        )
                    }

                adapter.submitList(
                    items,
                )

                // Polling is restarted for each new list so it only looks at the rows now shown.
                observeProgress(items, viewHolder)
            } else {
                // Submitting an empty list clears any rows left from an earlier emission.
                adapter.submitList(emptyList())
                viewHolder.podcastModuleContainer?.visibility = View.GONE
                viewHolder.podcastModuleCard?.setMargin(0)
            }
        }
    }

    private var progressJob: Job? = null
    private fun observeProgress(
        items: List<PodcastKioskItem>,
        viewHolder: PodcastModuleViewHolder,
    ) {
        // Cancelling the previous job keeps a single loop running, over the latest items only.
        progressJob?.cancel()
        progressJob = viewModelScope.launch {
        // The loop ends only when the job is cancelled, either by the next observeProgress call or
        // by viewModelScope. delay is where that cancellation takes effect.
        var currentSong = audioPlayerHelper.currentPlayingSong()
        while (true) {
            // Find the item of the currently playing episode to update with the likely new progress
            items.find { it.podcastEpisode.mediaId == currentSong?.mediaId }?.let { item ->
                withContext(Dispatchers.Main) {
                    // Find the view holder for the item to update the progress in real time
                    val holder =
                        viewHolder.podcastModuleRecyclerView?.findViewHolderForItemId(item.podcastEpisode.hashCode().toLong())
                    // The progress shown is the position stored for the media id in the
                    // repository, not a value read straight from the player.
                    val audioItem =
                        audioRepository.getAudioItemForMediaId(item.podcastEpisode.mediaId)
                    // The holder is null when the row is off-screen, so nothing is updated that
                    // tick.
                    if (audioItem != null && holder is PodcastModuleListAdapter.PodcastModuleItemViewHolder) {
                        item.updateProgress(holder, audioItem.lastKnownPositionInMillis)
                    }
                }
            }
            // Waiting before checking again
            delay(1000)
            // Re-reading the current song after each wait means switching episodes moves the
            // progress updates to the new row within about a second.
            currentSong = audioPlayerHelper.currentPlayingSong()
        }
        }
    }
}
