/*
 * Wraps one private SharedPreferences file so that subclasses can declare stored settings as
 * delegated properties. key chooses the getter by the runtime type of the default, and the setter
 * by the type of the value being written. It covers String, Long, Int, Boolean and Float, and any
 * other type throws IllegalArgumentException on access.
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A shared-preferences file whose values are properties: `var name by key("name", default)`.
 */
open class Preferences(context: Context, name: String) {

    protected val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    protected fun <T> key(name: String, default: T): ReadWriteProperty<Any, T> = object : ReadWriteProperty<Any, T> {
        // Because the default's type picks the getter, a property declared with a null default
        // throws when it is read.
        override fun getValue(thisRef: Any, property: KProperty<*>): T = when (default) {
            is String -> preferences.getString(name, default)
            is Long -> preferences.getLong(name, default)
            is Int -> preferences.getInt(name, default)
            is Boolean -> preferences.getBoolean(name, default)
            is Float -> preferences.getFloat(name, default)
            else -> throw IllegalArgumentException("No preference of type ${default?.javaClass}")
        } as T

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            // The first apply is Kotlin's scope function around a fresh editor. The second is the
            // editor's apply, which shows the value in memory at once and writes it to disk later.
            preferences.edit().apply {
                when (value) {
                    is String -> putString(name, value)
                    is Long -> putLong(name, value)
                    is Int -> putInt(name, value)
                    is Boolean -> putBoolean(name, value)
                    is Float -> putFloat(name, value)
                    else -> throw IllegalArgumentException("No preference of type ${value?.javaClass}")
                }
            }.apply()
        }
    }
}
