package com.velrotor.reader.base.preferences

/**
 * The user's settings, injected where they are needed.
 */
class UserPreferences
