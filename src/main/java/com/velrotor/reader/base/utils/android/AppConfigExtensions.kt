package com.velrotor.reader.base.utils.android

import com.velrotor.reader.base.model.config.JSONHelper
import com.velrotor.reader.base.utils.AppConfig
import org.json.JSONArray
import org.json.JSONObject

/** A navigation item's or a region's id. */
val JSONObject.id: String
    get() = optString("id")

/**
 * -1 when missing, while id gives an empty string.
 */
val JSONObject.regionId: Int
    get() = optInt("id", -1)

/**
 * null when the object has no "regions" array.
 */
val JSONObject.regions: JSONArray?
    get() = optJSONArray("regions")

/** An audio configuration's folder and file on the cache server: {"directory": …, "file_name": …}. */
val JSONObject.audioDirectory: String?
    get() = optString("directory").ifEmpty { null }

/**
 * Both fields give null, not an empty string, when missing or empty.
 */
val JSONObject.audioFileName: String?
    get() = optString("file_name").ifEmpty { null }

/** The audio configuration of the chosen kiosk, or null. */
fun AppConfig.Config.getAudioConfiguration(): JSONObject? = navigation.selectedKiosk.optJSONObject("audio")

/** Every audio configuration of the app: of each kiosk and each region. */
fun AppConfig.Config.getAllAudioConfigurationsForApp(): List<JSONObject> = navigation.kiosks.flatMap { kiosk ->
    listOfNotNull(kiosk.optJSONObject("audio")) + JSONHelper.iterator(kiosk.regions).asSequence().mapNotNull { it.optJSONObject("audio") }
}
