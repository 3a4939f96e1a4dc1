package com.velrotor.reader.base.audio.utils

internal const val AUDIO_NOTIFICATION_CHANNEL = "audio_notification_channel"
internal const val AUDIO_NOTIFICATION_ID = 1264
