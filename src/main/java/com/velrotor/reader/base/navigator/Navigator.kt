package com.velrotor.reader.base.navigator

import android.content.Context

/**
 * Starts the app's screens from where no activity is at hand.
 */
class Navigator(private val context: Context)
