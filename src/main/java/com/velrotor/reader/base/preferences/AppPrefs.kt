package com.velrotor.reader.base.preferences

const val PROPERTY_REG_ID = "registration_id"

const val TRACKING_ENABLED = "com.velrotor.reader.google_analytics_enabled"

const val NO_CACHE_KEY = "no_cache_key"
