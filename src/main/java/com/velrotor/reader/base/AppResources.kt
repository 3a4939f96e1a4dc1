/*
 * Forwards each resource lookup to the VolatileResources it is given, and reads a debug flag once
 * from the application info.
 */
package com.velrotor.reader.base

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.TypedValue
import com.velrotor.reader.base.utils.VolatileResources

/**
 * The resources the reader's screens and tasks read, through [VolatileResources].
 */
class AppResources(context: Context, private val resources: VolatileResources) {

    /**
     * True when the FLAG_DEBUGGABLE bit is set in the application's flags; it is read once at
     * construction and never changes afterwards for this instance.
     */
    val isDebug: Boolean = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    fun getString(id: Int): String = resources.getString(id)

    /**
     * The spread operator passes the format arguments on as separate arguments, not as one array.
     */
    fun getString(id: Int, vararg args: Any?): String = resources.getString(id, *args)

    /** The plural for a count, with the count filled in. */
    fun getQuantityString(id: Int, quantity: Long): String = resources.getQuantityString(id, quantity.toInt(), quantity)

    fun getBoolean(id: Int): Boolean = resources.getBoolean(id)

    fun getInteger(id: Int): Int = resources.getInteger(id)

    fun getColor(id: Int): Int = resources.getColor(id)

    fun getDimension(id: Int): Float = resources.getDimension(id)

    fun getDimensionPixelSize(id: Int): Int = resources.getDimensionPixelSize(id)

    fun getValue(id: Int, outValue: TypedValue, resolveRefs: Boolean) = resources.getValue(id, outValue, resolveRefs)
}
