package com.velrotor.reader.base.model

/**
 * Where the user started a piece of audio, for the tracking.
 */
enum class AudioTrackingSource { FrontPage, AudioUniverse }
