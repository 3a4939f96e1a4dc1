package com.velrotor.reader.base.fragment

import androidx.fragment.app.Fragment

/**
 * A page of the page reader: told when it comes into view or leaves it, and known by an id that stays the same for
 * the same spread.
 */
abstract class AbstractSpreadFragment : Fragment() {

    abstract fun onVisibilityChanged(isVisible: Boolean)

    /**
     * Must return the same value for the same spread on every call.
     */
    abstract fun getItemId(): Int
}
