package com.velrotor.reader.base.tracking

/**
 * An analytics service the app reports its use to.
 */
abstract class AbstractTracker {

    /** How the app was started. */
    enum class StartingMethods { User, Notification, DeepLink }

    abstract fun applicationStarted(firstEverStart: Boolean, startingMethod: StartingMethods, versionChanged: Boolean)

    abstract fun applicationStopped()

    abstract fun applicationDestroyed()
}
