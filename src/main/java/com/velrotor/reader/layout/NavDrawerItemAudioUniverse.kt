/*
 * Handles a click on the audio nav entry by counting stored podcasts on the IO dispatcher in
 * GlobalScope, so the navigator calls also run off the main thread. Exactly one podcast opens its
 * overview directly; any other count opens the audio universe.
 */
package com.velrotor.reader.layout

import android.content.Context
import android.util.AttributeSet

import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.utils.Logging

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NavDrawerItemAudioUniverse(context: Context, attrs: AttributeSet) : NavDrawerItemLayout(context, attrs) {
    var navigator: Navigator? = null

    var podcastDao: PodcastDaoHelper? = null

    override fun startActivity() {
        GlobalScope.launch(Dispatchers.IO) {
            Logging.info(this, "Trying to get all podcasts to start universe")
            val podcasts = podcastDao?.getCountOfPodcasts()
            Logging.info(this, "Found podcasts, opening universe")
            // A null count, as when podcastDao is unset, also takes this branch.
            if (podcasts != 1) {
                navigator?.startAudioUniverse()
            } else {
                navigator?.let {
                    // An empty id is passed when podcastDao is null or the first entry lacks a
                    // podcast or id.
                    val podcast = podcastDao?.getAllPodcasts()?.first()?.podcast?.id ?: ""
                    it.startPodcastOverviewActivity(podcast)
                }
            }
        }
    }
}
