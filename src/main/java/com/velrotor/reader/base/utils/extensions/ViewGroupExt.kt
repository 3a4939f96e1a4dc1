/*
 * Kotlin view extensions for inflating layouts and setting margins.
 */
package com.velrotor.reader.base.utils.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/** The same margin on every side. */
fun View.setMargin(margin: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.setMargins(margin, margin, margin, margin)
        // Reassigning the params requests a new layout. A view whose params carry no margins is
        // left as it is.
        layoutParams = it
    }
}
