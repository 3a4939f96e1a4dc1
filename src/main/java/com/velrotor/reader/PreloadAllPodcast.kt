/*
 * Collects the repository's podcast flow in the background and discards its values, so the flow's
 * work runs early, but only when the app has audio configurations.
 */
package com.velrotor.reader

import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.android.getAllAudioConfigurationsForApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class PreloadAllPodcast {
    companion object {

        fun preloadAllPodcasts(audioRepository: AudioRepository) {
            val allAudioConfiguration = AppConfig.config.getAllAudioConfigurationsForApp()
            // With no configurations, nothing is launched.
            if(allAudioConfiguration.isNotEmpty()) {
                // The GlobalScope job is tied to no lifecycle and outlives the caller.
                GlobalScope.launch(Dispatchers.IO) {
                    // Upstream errors are logged, not rethrown, and the empty collect() only runs
                    // the flow to completion.
                    audioRepository.allPodcasts
                        .catch { Logging.error(this, "Failed to preload podcasts", it) }
                        .collect()
                }
            }
        }
    }
}
