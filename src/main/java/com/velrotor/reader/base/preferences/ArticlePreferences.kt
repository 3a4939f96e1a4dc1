/*
 * Holds one string constant used to name the article preferences.
 */
package com.velrotor.reader.base.preferences

const val ARTICLE_PREFERENCES = "article_preferences"
