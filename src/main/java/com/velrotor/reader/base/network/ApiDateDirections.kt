package com.velrotor.reader.base.network

/**
 * Which way from a date the kiosk pages through the issues.
 */
sealed class ApiDateDirections(val direction: String) {
    /**
     * Each direction is a single object carrying its string; direction holds "past" or "future".
     */
    object PAST : ApiDateDirections("past")
    object FUTURE : ApiDateDirections("future")
}
