package com.velrotor.reader.base.model

/**
 * An ad of the kiosk, as lists of ads are built (see providers/TestAdProvider.kt).
 */
class AdSource
