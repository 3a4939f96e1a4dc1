package com.velrotor.reader.base.preferences

import com.velrotor.reader.base.ContextHolder

const val PROPERTY_REG_ID = "registration_id"

const val TRACKING_ENABLED = "com.velrotor.reader.google_analytics_enabled"

const val NO_CACHE_KEY = "no_cache_key"

/**
 * The app's own settings: whether the use of the app may be tracked.
 */
class AppPrefs private constructor() : Preferences(ContextHolder.instance.context, ReaderPreferences.APP_PREFERENCES_NAME) {

    var trackingEnabled by key(TRACKING_ENABLED, true)

    companion object {
        // Builds a new object on every call; each one reads and writes the file named by
        // APP_PREFERENCES_NAME.
        fun instance() = AppPrefs()
    }
}
