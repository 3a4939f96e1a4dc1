/*
 * Forwards each resource lookup to the Resources object it was built with. Callers such as
 * UIHelper and DebugSettingsFragment take this type instead of Resources itself. Colours and
 * drawables go through ResourcesCompat with a null theme, so theme attributes inside them are not
 * resolved.
 */
package com.velrotor.reader.base.utils

import android.content.res.AssetManager
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat

/**
 * The app's resources as its configuration may change them at runtime: every read goes to the current
 * [Resources], so a configuration change is seen at once.
 */
class VolatileResources(private val resources: Resources) {

    fun getAndroidResources(): Resources = resources

    fun getString(id: Int): String = resources.getString(id)

    /**
     * The varargs are spread into Resources.getString, which formats the string with them as
     * String.format does.
     */
    fun getString(id: Int, vararg args: Any?): String = resources.getString(id, *args)

    fun getText(id: Int): CharSequence = resources.getText(id)

    /**
     * The quantity only picks the plural form for the current locale. The number is printed only
     * if it is also passed among args.
     */
    fun getQuantityString(id: Int, quantity: Int, vararg args: Any?): String = resources.getQuantityString(id, quantity, *args)

    fun getBoolean(id: Int): Boolean = resources.getBoolean(id)

    fun getInteger(id: Int): Int = resources.getInteger(id)

    fun getColor(id: Int): Int = ResourcesCompat.getColor(resources, id, null)

    fun getDrawable(id: Int): Drawable? = ResourcesCompat.getDrawable(resources, id, null)

    fun getDimension(id: Int): Float = resources.getDimension(id)

    fun getDimensionPixelSize(id: Int): Int = resources.getDimensionPixelSize(id)

    fun getDisplayMetrics(): DisplayMetrics = resources.displayMetrics

    fun getValue(id: Int, outValue: TypedValue, resolveRefs: Boolean) = resources.getValue(id, outValue, resolveRefs)

    fun getIdentifier(name: String, defType: String, defPackage: String): Int = resources.getIdentifier(name, defType, defPackage)

    fun getResourceEntryName(id: Int): String = resources.getResourceEntryName(id)

    /**
     * The caller owns the returned TypedArray and must recycle it once read.
     */
    fun obtainTypedArray(id: Int): TypedArray = resources.obtainTypedArray(id)

    fun getAssets(): AssetManager = resources.assets
}
