/*
 * Helpers for AndroidX fragments: a typed optional view lookup and toast display.
 */
package com.velrotor.reader.base.utils.extensions

import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * Null if the fragment has no view yet, no child has the id, or the found view is not a T.
 */
inline fun <reified T : View> Fragment.findOptional(id: Int): T? =
    view?.findViewById<View>(id) as? T

/**
 * requireActivity throws IllegalStateException when the fragment is detached, so unlike the
 * framework-fragment versions these never return null.
 */
fun Fragment.toast(message: Int) =
    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).apply { show() }
fun Fragment.longToast(message: Int)  =
    Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).apply { show() }
fun Fragment.toast(message: CharSequence) =
    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).apply { show() }
fun Fragment.longToast(message: CharSequence) =
    Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).apply { show() }
