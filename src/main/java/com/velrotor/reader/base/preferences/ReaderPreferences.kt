/*
 * Collects the names and keys of the reader's shared settings: storage choices, auto download and
 * auto delete flags, push messaging, tracking, the selected customer, kiosk, region and tab, and
 * the version codes last launched or tracked.
 */
package com.velrotor.reader.base.preferences

object ReaderPreferences {
    /**
     * AppPrefs passes this name to Preferences, so its tracking flag is kept in this store.
     */
    const val APP_PREFERENCES_NAME = "reader_preferences"
    const val APP_CATEGORY = "com.velrotor.reader.app"
    /**
     * Unlike the lowercase keys around them, these three values are uppercase names that tell the
     * storage places apart.
     */
    const val EXTERNAL_STORAGE = "EXTERNAL"
    const val INTERNAL_STORAGE = "INTERNAL"
    const val SD_CARD_STORAGE = "SD_CARD"
    const val SIGN_OUT = "sign_out"
    const val AUTO_DOWNLOAD_CATEGORY = "use_auto_download_category"
    const val TRACKING_CATEGORY = "tracking_category"

    // Last version of the app that we opened
    const val LATEST_LAUNCHED_VERSION_CODE = "latest_launched_version_code"

    const val STORAGE_LOCATION = "storage_location"
    const val DONE_MOVING_FILES_TO_CURRENT_STORAGE_LOCATION = "done_moving_files"
    const val PRIVACY_POLICY = "privacy_policy"
    const val OPEN_SOURCE_LICENSES_ID = "open_source_licenses"
    const val APP_SUMMARY_ID = "app_summary"
    const val GOOGLE_CLOUD_MESSAGING_CATEGORY = "com.velrotor.reader.google_push_messaging"

    // Guid for the device
    const val PREF_UNIQUE_ID = "preference_unique_id"

    const val PUSH_TITLES = "push_titles"

    const val PUSH_CATEGORIES = "push_categories"
    const val CATALOG_READ_KEY = "catalog_read_key"

    const val CONFIGURATION = "configuration"
    /**
     * Like several other values here, this one carries the app's package prefix, while most keys
     * are bare words; each string must stay as it is for saved values to be found again.
     */
    const val FULL_RSS_XML_LAST_DOWNLOADED_LEY = "com.velrotor.reader.full_rss_xml_last_downloaded_key"

    const val DOWNLOAD_ON_MOBILE_NETWORK = "download_on_mobile_network"

    // Have seen the question if we should download over mobile network during auto downloads
    const val SEE_MOBILE_NETWORK_DIALOG = "see_mobile_network_dialog"
    const val GOOGLE_CLOUD_MESSAGING_ENABLED = "com.velrotor.reader.google_cloud_messaging_enabled"
    const val TRACKING_WARNING_SHOWN = "com.velrotor.reader.tracking_message_shown"

    // Our customer prefix
    const val DEFAULT_CUSTOMER_PREFIX_KEY = "com.velrotor.reader.default_customer_prefix"
    const val DEFAULT_FOLDER_ID_KEY = "com.velrotor.reader.default_folder_id"
    const val SELECTED_CUSTOMER = "SELECTED_CUSTOMER"
    const val SPEAK_BUTTON_SHOWN_LAST_TIME = "speak_button_shown_last_time"

    const val AUTO_DELETE = "auto_delete"
    const val AUTO_DELETE_SUGGESTION_SHOWN = "auto_delete_suggestion_message_shown"
    const val HAS_DEMO_CATALOG_BEEN_DOWNLOADED = "has_demo_catalog_been_downloaded"
    const val AUTO_DELETE_SUGGESTION_DISPLAY_MESSAGE = "auto_delete_suggestion_display_message"
    const val AUTO_DOWNLOAD_SUGGESTION_MANUAL_DOWNLOAD_COUNT= "auto_download_manual_count"
    const val LATEST_TRACKED_VERSION_CODE = "latest_tracked_version_code"
    const val SELECTED_KIOSK_ID = "com.velrotor.reader.selected_kiosk_id"
    const val SELECTED_REGION_ID = "com.velrotor.reader.selected_region_id"
    const val SELECTED_TAB_INDEX = "com.velrotor.reader.selected_tab_index"
    /**
     * This key is a different string from AUTO_DOWNLOAD_CATEGORY, so the two never point to the
     * same stored entry.
     */
    const val AUTO_DOWNLOAD_PREFERENCE = "com.velrotor.reader.use_auto_download"
    const val PREFERENCE_SCREEN = "preference_screen"
}
