package com.velrotor.reader.base.model.config

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reading the configuration's JSON arrays.
 */
object JSONHelper {

    /**
     * A null array gives an empty result. The !! cannot fail, because the size is 0 then and the
     * lambda never runs.
     */
    @JvmStatic
    fun toStringArray(array: JSONArray?): Array<String> = Array(array?.length() ?: 0) { array!!.optString(it) }

    /** The objects of the array, none when it is missing. */
    @JvmStatic
    fun iterator(array: JSONArray?): Iterator<JSONObject> =
        (0 until (array?.length() ?: 0)).mapNotNull { array!!.optJSONObject(it) }.iterator()
}
