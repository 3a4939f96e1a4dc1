/*
 * String constants, each prefixed with the app package, used as keys for values passed between
 * components (the search adapter uses SEARCH_RESULT_SET as an intent extra), plus one integer
 * notification id.
 */
package com.velrotor.reader.activityhelper

/**
 * Being const vals, these values are inlined at each use site, so changing one needs every caller
 * recompiled.
 */
object Keys {
    const val TITLE = "com.velrotor.reader.title"
    const val URL = "com.velrotor.reader.url"
    const val LINK = "com.velrotor.reader.link"
    const val LINK_FALLBACK = "com.velrotor.reader.link_fallback"
    const val WEB_VIEW_HANDLES_LINKS = "com.velrotor.reader.web_view_handles_links"
    /**
     * The key string ends in class_name, not parent_activity_class_name, so code using the raw
     * string must match that value.
     */
    const val PARENT_ACTIVITY_CLASS_NAME = "com.velrotor.reader.class_name"

    // The notification id used for Google Cloud Messaging.
    const val GOOGLE_CLOUD_NOTIFICATION_ID = 1337
    const val BOOKMARKS_SYNC_TIME = "com.velrotor.reader.bookmarks_sync_time"
    const val PUSH_NOTIFICATION_TITLE = "com.velrotor.reader.push_notification_title"
    const val PUSH_NOTIFICATION_MESSAGE = "com.velrotor.reader.push_notification_message"
    const val PUSH_NOTIFICATION_IMAGE = "com.velrotor.reader.push_notification_image"
    const val IS_STARTED_FROM_NOTIFICATION = "com.velrotor.reader.is_started_from_notification"
    const val SEARCH_RESULT_SET = "com.velrotor.reader.search_result_set"
    const val SOFTWARE_LAYER = "com.velrotor.reader.software_layer"
    const val WIDTH = "com.velrotor.reader.width"
    const val HEIGHT = "com.velrotor.reader.height"
    const val PROVISIONAL = "com.velrotor.reader.provisional"
    const val CATALOG = "com.velrotor.reader.catalog"
    const val PAGE = "com.velrotor.reader.page"
}
