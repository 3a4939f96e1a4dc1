package com.velrotor.reader.base.authenticate

/**
 * The authentication service refused; the message says why, for the login screen.
 */
class AuthenticationException(message: String?, val title: String? = null) : Exception(message)
