/*
 * Forwards each tracking event to every tracker in the active list, in list order. Tracking is
 * switched off and on by moving trackers between the active list and a disabled list. Trackers in
 * the disabled list receive no events, and the object also holds one shared timer for the user's
 * engagement.
 */
package com.velrotor.reader.base.tracking

import android.content.Context
import android.os.SystemClock
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.FullRSS

/**
 * Reports the app's use to every registered tracker.
 */
object TrackingUtilities {

    private val trackers = mutableListOf<AbstractTracker>()
    private val disabledTrackers = mutableListOf<AbstractTracker>()
    private val engagementDurationHandler = EngagementDurationHandler()

    /**
     * Returns the live list itself, so the caller also sees later changes made by clear and
     * setupTrackers.
     */
    fun getTrackers(): List<AbstractTracker> = trackers

    fun applicationStarted(firstEverStart: Boolean, startingMethod: AbstractTracker.StartingMethods, versionChanged: Boolean) =
        trackers.forEach { it.applicationStarted(firstEverStart, startingMethod, versionChanged) }

    fun applicationStopped() = trackers.forEach { it.applicationStopped() }

    fun applicationDestroyed() = trackers.forEach { it.applicationDestroyed() }

    fun trackScreenOpening(screen: String) = trackers.forEach { it.trackScreenOpening(screen) }

    fun trackRSS(rss: FullRSS) = trackers.forEach { it.trackRSS(rss) }

    fun trackSharing(catalog: Catalog?, article: Article?, rss: FullRSS?, type: AbstractTracker.Type, target: AbstractTracker.SharingTarget) =
        trackers.forEach { it.trackSharing(catalog, article, rss, type, target) }

    fun trackSearch(catalog: Catalog?, query: String, action: AbstractTracker.Action, resultCount: Int) =
        trackers.forEach { it.trackSearch(catalog, query, action, resultCount) }

    fun trackDeletePublication(catalog: Catalog, automatic: Boolean) = trackers.forEach { it.trackDeletePublication(catalog, automatic) }

    fun userLoginChanged() = trackers.forEach { it.userLoginChanged() }

    fun trackLogout() = trackers.forEach { it.trackLogout() }

    /** The user turned tracking off: no tracker hears more. */
    fun clear() {
        // Moving the trackers instead of dropping them keeps the instances for setupTrackers, and
        // they are sent no enableTracking(false). A second clear in a row moves an empty list and
        // changes nothing.
        disabledTrackers += trackers
        trackers.clear()
    }

    /** The user turned tracking on again: the trackers hear the app again. */
    fun setupTrackers(context: Context) {
        // Each tracker is re-enabled before it rejoins the active list. disabledTrackers is then
        // emptied, so calling this again adds no tracker twice.
        disabledTrackers.forEach { it.enableTracking(true) }
        trackers += disabledTrackers
        disabledTrackers.clear()
    }

    fun getEngagementDurationHandler(): EngagementDurationHandler = engagementDurationHandler

    /** How long the user has been busy on a screen: each interaction starts the time anew. */
    class EngagementDurationHandler {
        /**
         * The timer starts when the handler is created, i.e. when TrackingUtilities is first used.
         * elapsedRealtime keeps counting through deep sleep and ignores changes to the wall clock.
         */
        private var engagementStart = SystemClock.elapsedRealtime()

        fun resetEngagementTimer() {
            engagementStart = SystemClock.elapsedRealtime()
        }
    }
}
