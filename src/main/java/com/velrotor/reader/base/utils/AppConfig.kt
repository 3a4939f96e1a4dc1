package com.velrotor.reader.base.utils

import com.velrotor.reader.base.ContextHolder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's configuration, from the asset `app_config.json`: the navigation items (kiosks with their regions,
 * titles and tabs; the library; web views) and the general settings.
 */
object AppConfig {

    const val ASSET = "app_config.json"

    @JvmStatic
    val config: Config by lazy {
        // Read once, on first access. A missing asset or bad JSON throws there.
        val json = ContextHolder.instance.context.assets.open(ASSET).bufferedReader().use { it.readText() }
        Config(JSONObject(json))
    }

    class Config(json: JSONObject) {
        /**
         * Missing navigation or settings give empty ones, so lookups find nothing instead of
         * failing.
         */
        val navigation = Navigation(json.optJSONArray("navigation") ?: JSONArray())
        val settings: JSONObject = json.optJSONObject("settings") ?: JSONObject()
    }

    class Navigation(private val items: JSONArray) {

        val kiosks: List<JSONObject>
            get() = (0 until items.length()).map { items.getJSONObject(it) }.filter { it.optString("type") == "kiosk" }

        /**
         * Throws when the index is out of range or the item is no object.
         */
        fun getItem(index: Int): JSONObject = items.getJSONObject(index)

        /** The item of that id, or null. */
        fun getItem(navItemId: String): JSONObject? =
            (0 until items.length()).map { items.getJSONObject(it) }.firstOrNull { it.optString("id") == navItemId }

        /** The kiosk the user chose last, or the first. */
        val selectedKiosk: JSONObject
            get() = getItem(UserConfig.getSelectedKiosk()) ?: kiosks.first()
    }
}
