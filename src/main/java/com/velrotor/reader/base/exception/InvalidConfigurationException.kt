package com.velrotor.reader.base.exception

/**
 * The app's configuration lacks what a feature needs.
 */
class InvalidConfigurationException(message: String) : RuntimeException(message)
