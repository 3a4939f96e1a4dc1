/*
 * Builds an AdSource list by running a block on a new ArrayList.
 */
package com.velrotor.reader.providers

import com.velrotor.reader.base.model.AdSource

import java.util.ArrayList

fun ads(block: ArrayList<AdSource>.() -> Unit): ArrayList<AdSource>
    = ArrayList<AdSource>().also(block)
