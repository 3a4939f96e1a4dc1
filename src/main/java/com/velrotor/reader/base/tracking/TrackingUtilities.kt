package com.velrotor.reader.base.tracking

/**
 * Reports the app's use to every registered tracker.
 */
object TrackingUtilities {

    private val trackers = mutableListOf<AbstractTracker>()

    fun getTrackers(): List<AbstractTracker> = trackers

    fun applicationStarted(firstEverStart: Boolean, startingMethod: AbstractTracker.StartingMethods, versionChanged: Boolean) =
        trackers.forEach { it.applicationStarted(firstEverStart, startingMethod, versionChanged) }

    fun applicationStopped() = trackers.forEach { it.applicationStopped() }

    fun applicationDestroyed() = trackers.forEach { it.applicationDestroyed() }
}
