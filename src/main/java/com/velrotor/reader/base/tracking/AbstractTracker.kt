package com.velrotor.reader.base.tracking

import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.FullRSS

/**
 * An analytics service the app reports its use to.
 */
abstract class AbstractTracker {

    /** How the app was started. */
    enum class StartingMethods { User, Notification, DeepLink }

    /** Where a search looked. */
    enum class Action { Local, Archive }

    /** What was shared. */
    enum class Type { Article, RSS }

    /** Where it was shared to. */
    enum class SharingTarget { Mail, SMS, Twitter, GooglePlus, Facebook, LinkedIn, Unknown }

    /**
     * Reported on every start; firstEverStart and versionChanged tell the first start apart from a
     * start after an update.
     */
    abstract fun applicationStarted(firstEverStart: Boolean, startingMethod: StartingMethods, versionChanged: Boolean)

    abstract fun applicationStopped()

    abstract fun applicationDestroyed()

    abstract fun trackScreenOpening(screen: String)

    abstract fun trackRSS(rss: FullRSS)

    /**
     * Catalog, article and rss may each be null; type tells which kind was shared.
     */
    abstract fun trackSharing(catalog: Catalog?, article: Article?, rss: FullRSS?, type: Type, target: SharingTarget)

    abstract fun trackSearch(catalog: Catalog?, query: String, action: Action, resultCount: Int)

    abstract fun trackDeletePublication(catalog: Catalog, automatic: Boolean)

    abstract fun userLoginChanged()

    abstract fun trackLogout()

    /**
     * TrackingUtilities calls it with true when it takes disabled trackers up again.
     */
    abstract fun enableTracking(enabled: Boolean)

    /** Starts anew, e.g. for another user. */
    abstract fun reinitialize()
}
