/*
 * Query-string fragments, each beginning with '&', that name the source a user validation comes
 * from.
 */
package com.velrotor.reader.base.authenticate

sealed class ValidationSource(val source: String) {
    object Rss : ValidationSource("&vl_validation_source=rss")
    object Podcast : ValidationSource("&vl_validation_source=podcast")
}
