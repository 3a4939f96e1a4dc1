package com.velrotor.reader.base.preferences

import android.content.Context

/**
 * The audio player's settings.
 */
class AudioPreferences(context: Context) : Preferences(context, "audio_preferences")
